/*
 * Holds an advert tile for the home app grid as an AppItem whose icon, label, package name,
 * package info and index are public fields filled in by the caller. Every other AppItem answer is
 * fixed: never pinned or new, an empty APK path, zero install flags, and it can't be removed,
 * moved, edited or dragged.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class AdvertItem implements AppItem{
    public Drawable icon;
    public String label;
    public String packageName;
    public PackageInfo packageInfo;
    public int index;

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Empty rather than null, so callers reading the path always get a non-null string.
     */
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
        return false;
    }
}
