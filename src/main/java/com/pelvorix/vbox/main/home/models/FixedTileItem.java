/*
 * Base for home tiles that are not apps. Every AppItem query returns a fixed value: empty strings
 * for label, package and path, index -1 and no install flags. These tiles are pinned and never
 * removable, movable, editable or draggable. setIndex ignores its argument, so the index always
 * stays -1.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * A fixed tile of the home grid (the add tile, the privacy tile): no package, pinned, and never
 * moved, edited or removed.
 */
public abstract class FixedTileItem implements AppItem {
    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public boolean isPinned() {
        return true;
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public int getIndex() {
        return -1;
    }

    @Override
    public void setIndex(int index) {
    }

    @Override
    public String getApkPath() {
        return "";
    }

    @Override
    public int getInstallFlags() {
        return 0;
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        // HomeNewAppAdapter reads this and refuses long-press drags for these tiles.
        return false;
    }
}
