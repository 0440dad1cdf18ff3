/*
 * Describes a module tile on the home grid as an AppItem whose fields are set directly by callers.
 * It is never pinned, has an empty APK path and zero install flags, and can't be removed, moved,
 * edited or dragged; only its index can change, through setIndex.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class ModuleItem implements AppItem {
    /**
     * Read through isHidden; starts false.
     */
    public boolean hidden = false;
    public boolean newApp = false;
    public int index;
    public String label;
    public String packageName;
    public Drawable icon;
    public PackageInfo packageInfo;
    /**
     * Starts at 1 and is exposed through getSortOrder.
     */
    public int sortOrder = 1;
    /**
     * A skin module is applied to the app rather than launched.
     */
    public boolean isSkin = false;

    public ModuleItem() {
    }


    public boolean isHidden() {
        return this.hidden;
    }


    @Override
    public boolean isNew() {
        return newApp;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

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
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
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

    /**
     * Extra accessors outside AppItem, so callers need a ModuleItem reference to reach them.
     */
    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
