/*
 * Differs from FixedTileItem only in carrying an icon; getIcon returns null until setIcon has run.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * The home grid's "+" tile that opens the add-apps picker. It has no package and stays in place.
 */
public class AddAppItem extends FixedTileItem {
    private Drawable icon;

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }
}
