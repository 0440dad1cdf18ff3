/*
 * Picks the hook proxy for a content provider by its authority, and tells the engine what it needs
 * to know about the host and about the phone's Google service packages. A provider call either
 * goes through the downloads hook or has its package argument rewritten to the host package.
 * HostInfo compares the cloned Google packages with the phone's own copies, which it reads through
 * the unhooked package manager. When the phone's copies are newer, it reinstalls the clones from
 * the phone's apk files.
 */
package com.pelvorix.vbox.client.hook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IInterface;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.client.hook.provider.DownloadProviderHook;
import com.pelvorix.vbox.client.hook.provider.PackageOverrideHook;
import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Knows which hook goes on which binder, and what the engine knows about the host.
 */
public class HookRegistry {

    /**
     * The provider interface a clone is to use for the given authority: the downloads provider's
     * own hook; the phone's other providers are called in the host's name.
     */
    public static IInterface hookProvider(Context context, String authority, IInterface provider) {
        // Only the exact authority "downloads" gets the download hook, and every other authority,
        // null included, gets the package override.
        if ("downloads".equals(authority)) {
            // A new hook and a new proxy are built on every call, since getProxy caches only
            // within one hook object.
            return new DownloadProviderHook(context, provider).getProxy();
        }
        return new PackageOverrideHook(context, provider, ProxyConfig.CLONE_PACKAGE).getProxy();
    }

    public static class HostInfo {
        public static final String GMS_PACKAGE = "com.google.android.gms";

        /** Google's service packages, which clones need alongside them. */
        private static final Set<String> GMS_FAMILY = new HashSet<>(Arrays.asList(
                GMS_PACKAGE, "com.google.android.gsf", "com.android.vending"));

        /** Clones the engine never removes to make room. */
        public static final Set<String> reservedPackages = Collections.unmodifiableSet(GMS_FAMILY);

        /** True for the host itself and for apps of the system image. */
        public static boolean isHostApp(ApplicationInfo info) {
            // Any app flagged FLAG_SYSTEM counts, and updated system apps count too, because that
            // flag stays set when they are updated.
            return info != null && (ProxyConfig.CLONE_PACKAGE.equals(info.packageName)
                    || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        }

        public static boolean isGmsFamilyPackage(String packageName) {
            return GMS_FAMILY.contains(packageName);
        }

        /** True when the phone's Google services were updated after they were cloned. */
        public static boolean googleServiceNeedUpgrade() {
            // Without a cloned copy there is nothing to upgrade.
            EsInstalledApkInfo clone = ProcessManager.get().getInstalledAppInfo(GMS_PACKAGE, 0);
            if (clone == null) {
                return false;
            }
            try {
                PackageInfo outside = ProcessManager.get().getUnHookPackageManager().getPackageInfo(GMS_PACKAGE, 0);
                // A phone copy updated at time 2000 against a clone installed at 1500 needs an
                // upgrade, while equal times do not.
                return outside.lastUpdateTime > clone.installTime;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Reinstalls the user's cloned Google service packages from the phone's current ones. */
        public static void upgradeGoogleService(int userId) {
            // The map is keyed by apk path and holds the install flags to use, and the
            // LinkedHashMap keeps the order in which the packages were found.
            LinkedHashMap<String, Integer> packages = new LinkedHashMap<>();
            for (String pkg : GMS_FAMILY) {
                EsInstalledApkInfo clone = ProcessManager.get().getInstalledAppInfo(pkg, 0);
                // A package is skipped when it was never cloned or is not installed for this user.
                if (clone == null || !ProcessManager.get().isAppInstalledAsUser(userId, pkg)) {
                    continue;
                }
                try {
                    ApplicationInfo ai = ProcessManager.get().getUnHookPackageManager().getApplicationInfo(pkg, 0);
                    // The clone's own install flags are kept, with bit 4 set in addition.
                    packages.put(ai.sourceDir, clone.installFlags | 4);
                } catch (PackageManager.NameNotFoundException e) {
                    // gone from the phone: the clone stays as it is
                }
            }
            // Nothing is installed when no package qualified, so an empty map never reaches
            // installPackages.
            if (!packages.isEmpty()) {
                ProcessManager.get().installPackages(packages, null);
            }
        }
    }
}
