/*
 * Presents an extra copy of an installed app as a home-grid AppItem, built from an existing
 * AppInfoModel and a user id.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

public class CloneAppItem implements AppItem {
    public EsInstalledApkInfo apkInfo;
    public Drawable icon;
    public String label;
    public boolean newApp;
    public boolean isLoading;
    public boolean pinned;
    public int index;

    public CloneAppItem(AppInfoModel appInfo, int userId) {
        // The user id is kept in index; the AppItem index accessors below don't read or write this
        // field.
        this.index = userId;
        // Package name, APK path and install flags come from this record, looked up for user 0,
        // while the new flag below uses the clone's own user id.
        this.apkInfo = LibAppPluginOps.getInstalledAppInfo(appInfo.packageName, 0);
        this.newApp = !apkInfo.isLaunched(userId);
        if (appInfo.icon != null) {
            // The icon is copied through its ConstantState so the clone gets its own Drawable
            // instance; with no source icon or no constant state, icon stays null.
            Drawable.ConstantState constantState = appInfo.icon.getConstantState();
            if (constantState != null) {
                icon = constantState.newDrawable();
            }
        }
        this.label = appInfo.label;
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public boolean isNew() {
        return newApp;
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
        return apkInfo.packageName;
    }

    @Override
    public String getApkPath() {
        return apkInfo.apkPath;
    }

    @Override
    public int getInstallFlags() {
        return apkInfo.installFlags;
    }

    @Override
    public void setIndex(int index) {
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }
}
