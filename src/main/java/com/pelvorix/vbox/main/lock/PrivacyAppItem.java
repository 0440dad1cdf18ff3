/*
 * Holds one app's title, package name, icon, optional timestamp and selected flag, and serves as
 * the row type for AppSelectAdapter and PrivacyAppAdapter; it has only getters and setters.
 */
package com.pelvorix.vbox.main.lock;

import android.graphics.drawable.Drawable;

public class PrivacyAppItem {
    private String title;
    private String packageName;
    private Drawable icon;
    /**
     * A boxed Long, so it is null until set.
     */
    private Long timestamp;

    /**
     * Public, and also reachable through isSelected and setSelected; both adapters choose the
     * check icon from it.
     */
    public boolean selected;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
