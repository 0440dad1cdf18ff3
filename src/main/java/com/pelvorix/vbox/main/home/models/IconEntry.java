/*
 * Mutable holder that pairs an icon drawable with a title and an integer count; the setters store
 * each value as given, so unset fields stay null or zero.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

public class IconEntry {
    private Drawable icon;
    private int count;
    private String title;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
