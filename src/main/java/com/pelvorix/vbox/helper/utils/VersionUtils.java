/*
 * Looks up a package's versionName through a PackageManager, either one from a given Context or
 * the one reached through ActivityThread.currentApplication.call(). A package that is not found
 * gives null instead of an exception.
 */
package com.pelvorix.vbox.helper.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import cynotra.android.app.ActivityThread;

public class VersionUtils {

    /**
     * The package's version name as the given context's package manager sees it; null when it is
     * not installed there.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            // Flags 0 asks for the basic PackageInfo only, which already carries the version
            // fields.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The version name of the package installed on the device itself.
     */
    public static String getExternVersionName(String packageName) {
        // Hands off to getVersionName, so the same null-when-missing rule applies.
        return getVersionName(ActivityThread.currentApplication.call(), packageName);
    }
}
