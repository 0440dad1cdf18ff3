/*
 * Builds a home-grid AppItem for an app installed in the virtual environment, taking package name,
 * APK path and install flags from the EsInstalledApkInfo it wraps. The constructor fills the label
 * and icon from the first installed user's ApplicationInfo and restores the saved grid position
 * from the HOME_APP_INDEX preferences. It can always be removed, moved, edited and dragged.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

public class AppInfoModel implements AppItem {
    public EsInstalledApkInfo apkInfo;
    public String packageName;
    public Drawable icon;
    public String label;
    public boolean ready;
    public boolean pinned;
    public boolean newApp;
    public boolean isLoading;
    public int index;

    public AppInfoModel(Context context, EsInstalledApkInfo apkInfo) {
        this.apkInfo = apkInfo;
        this.packageName = apkInfo.packageName;
        // An app counts as new until it has been launched for user 0.
        this.newApp = !apkInfo.isLaunched(0);
        // With no installed users, label and icon stay null.
        if (apkInfo.getInstalledUsers().length != 0) {
            ApplicationInfo applicationInfo = apkInfo.getApplicationInfo(apkInfo.getInstalledUsers()[0]);
            loadAppInfo(context, applicationInfo);
        }
        // Positions are stored as strings keyed by package name; a missing or empty entry leaves
        // index at 0, and setIndex does not write back to these preferences.
        SharedPreferences pf = context.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
        String indexString = pf.getString(apkInfo.packageName, "");
        if (!TextUtils.isEmpty(indexString)) {
            index = Integer.parseInt(indexString);
        }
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
    public String getApkPath() {
        return apkInfo.apkPath;
    }

    @Override
    public int getInstallFlags() {
        return apkInfo.installFlags;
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

    /**
     * A null ApplicationInfo, or any Throwable while loading, leaves label or icon unset; a null
     * result from loadLabel also keeps label null.
     */
    private void loadAppInfo(Context context, ApplicationInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        try {
            CharSequence cs = appInfo.loadLabel(pm);
            if (cs != null) {
                label = cs.toString();
            }
            icon = appInfo.loadIcon(pm);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public boolean isNew() {
        return newApp;
    }
}
