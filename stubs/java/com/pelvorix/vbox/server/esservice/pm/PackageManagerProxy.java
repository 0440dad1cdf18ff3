// Stand-in for the engine core's package service: a clone's package as the phone has it, with the clone's own uid and data folder.
package com.pelvorix.vbox.server.esservice.pm;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.os.StorageFiles;

public class PackageManagerProxy {
    /** As with Android's users: a user's uids start at userId * PER_USER_RANGE. */
    public static final int PER_USER_RANGE = 100000;
    private static final PackageManagerProxy INSTANCE = new PackageManagerProxy();

    public static PackageManagerProxy get() {
        return INSTANCE;
    }

    public boolean isAppInstalledAsUser(int userId, String packageName) {
        PackageSetting ps = PackageSettingsManager.getPackageSetting(packageName);
        return ps != null && ps.isInstalled(userId);
    }

    /** Null unless the package is cloned in that user. */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        PackageSetting ps = PackageSettingsManager.getPackageSetting(packageName);
        if (ps == null || !ps.isInstalled(userId)) {
            return null;
        }
        PackageManager pm = ProcessManager.get().getUnHookPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            info = pm.getPackageArchiveInfo(ps.apkPath, flags);
        }
        if (info == null) {
            return null;
        }
        info.applicationInfo = toCloneInfo(ps, info.applicationInfo, userId);
        return info;
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        PackageInfo info = getPackageInfo(packageName, flags, userId);
        return info == null ? null : info.applicationInfo;
    }

    /** The provider of a clone installed in the user, or null. */
    public ProviderInfo resolveContentProvider(String authority, int flags, int userId) {
        ProviderInfo info = ProcessManager.get().getUnHookPackageManager().resolveContentProvider(authority, flags);
        if (info == null || !isAppInstalledAsUser(userId, info.packageName)) {
            return null;
        }
        return info;
    }

    private static ApplicationInfo toCloneInfo(PackageSetting ps, ApplicationInfo outside, int userId) {
        ApplicationInfo ai = outside == null ? new ApplicationInfo() : new ApplicationInfo(outside);
        ai.packageName = ps.packageName;
        ai.uid = userId * PER_USER_RANGE + ps.appId;
        ai.sourceDir = ps.apkPath;
        ai.publicSourceDir = ps.apkPath;
        ai.dataDir = StorageFiles.getUserDataDir(userId, ps.packageName).getPath();
        return ai;
    }
}
