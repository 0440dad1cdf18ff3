/*
 * Holds one app entry for a home list in public fields and serves it through the AppItem
 * interface. The getters return those fields as stored, getIndex and setIndex read and write the
 * type field, and every other AppItem query returns a fixed answer whatever the fields hold: false
 * for each flag, zero install flags and an empty APK path.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class AppItemInfo implements AppItem {

    public String label;

    public String packageName;

    public PackageInfo packageInfo;

    public Drawable icon;

    /**
     * There is no separate index field; getIndex and setIndex read and write this one.
     */
    public int type;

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
    public int getIndex() {
        return type;
    }

    @Override
    public void setIndex(int type) {
        this.type = type;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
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
