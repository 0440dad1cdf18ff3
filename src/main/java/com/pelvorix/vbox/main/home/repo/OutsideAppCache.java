/*
 * Keeps a static, lazily loaded list of device-installed packages plus soft-referenced ApkData per
 * package name. The first getInstance call registers a package broadcast receiver on the
 * application; whenever the list is still null, getInstance reloads it from the engine and fills
 * the ApkData cache. After that the receiver keeps both up to date: a removal deletes the list
 * entry and its cached data, and an addition appends a PackageInfo if the name is new and rebuilds
 * its ApkData. Readers get the list object itself through getOutsidePackages, and ApkData through
 * getCachedApkData.
 */
package com.pelvorix.vbox.main.home.repo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.vbox.client.hook.HookRegistry.HostInfo;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibGmsSupport;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外部安装app cache
 */
public class OutsideAppCache {
    private static OutsideAppCache instance;
    /**
     * Shared with the receiver. It is null until the first reload, and stays null if the engine
     * returns null, which makes every later getInstance call try again.
     */
    public static List<PackageInfo> outsidePackages;

    /**
     * Created by the first cacheApkData call. The collector may clear soft references under memory
     * pressure, so a name that was cached can later read back as null.
     */
    private static Map<String, SoftReference<ApkData>> apkDataCache;

    private OutsideAppCache() {

    }

    private static BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getData() != null) {
                // The name comes from the package: URI; the host package and names the engine
                // ignores are never tracked.
                String pkg = intent.getData().getSchemeSpecificPart();
                if (LibAppPluginOps.getHostPkg().equals(pkg) || LibAppPluginOps.isIgnorePkg(pkg)) {
                    return;
                }
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    onPackageRemoved(pkg);
                } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    onPackageAdded(pkg);
                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                    // A replacement is handled like an addition, and onPackageAdded returns early
                    // for a name already in the list, so replacing a listed package changes
                    // neither the list nor its ApkData.
                    onPackageAdded(pkg);
                }
            }
        }
    };

    public static OutsideAppCache getInstance() {
        // The lock is skipped only when both the instance and the list exist, which is why a
        // missing list is retried on every call.
        if (instance == null || outsidePackages == null) {
            synchronized (OutsideAppCache.class) {
                if (instance == null) {
                    instance = new OutsideAppCache();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                    // These broadcasts carry a package: URI, so the filter matches them only with
                    // this data scheme.
                    filter.addDataScheme("package");
                    ESApplication.getInstance().registerReceiver(packageReceiver, filter);
                }
                if (outsidePackages == null) {
                    // Inside, cacheApkData calls getInstance again. Because instance is already
                    // set and outsidePackages is assigned before the loop, the nested call returns
                    // on the fast path without reloading.
                    reloadOutsidePackages();
                }
            }
        }
        return instance;
    }


    public List<PackageInfo> getOutsidePackages() {
        return outsidePackages;
    }

    /**
     * 重新读取外部安装的包信息并缓存
     */
    private static void reloadOutsidePackages() {
        // Assigned before the null check, so a null result leaves the field null for the next
        // retry.
        outsidePackages = LibAppPluginOps.getOutsideRealInstalledApps();
        PackageManager pm = ESApplication.getInstance().getPackageManager();
        if (outsidePackages == null) {
            return;
        }
        for (PackageInfo pkg : outsidePackages) {
            ApkData appItem = buildApkData(pkg, pm);
            if (appItem != null) {
                getInstance().cacheApkData(appItem);
            }
        }
    }

    private static ApkData buildApkData(PackageInfo pkg, PackageManager pm) {
        // Same exclusions as AppListHelper.toApkData, but here checked is true and the icon is
        // loaded as well.
        if (LibAppPluginOps.getHostPkg().equals(pkg.packageName)) {
            return null;
        }
        if (isIgnoredPackage(pkg)) {
            return null;
        }
        ApplicationInfo ai = pkg.applicationInfo;
        String path = ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;
        if (path == null) {
            return null;
        }
        ApkData d = new ApkData();
        d.packageName = pkg.packageName;
        d.checked = true;
        d.apkPath = path;
        d.icon = ai.loadIcon(pm);
        d.label = ai.loadLabel(pm);
        EsInstalledApkInfo esApkInfo = LibAppPluginOps.getInstalledAppInfo(pkg.packageName, 0);
        if (esApkInfo != null) {
            d.status = esApkInfo.getInstalledUsers().length;
        }
        return d;
    }


    private static boolean isIgnoredPackage(PackageInfo packageInfo) {
        return (HostInfo.isHostApp(packageInfo.applicationInfo) && !LibGmsSupport.isGmsFamilyPackage(packageInfo.packageName));
    }

    private static void onPackageRemoved(String pkg) {
        if (outsidePackages != null) {
            // Removes only the first entry with a matching name, stopping right after the removal.
            synchronized (outsidePackages) {
                for (PackageInfo info : outsidePackages) {
                    if (info.packageName.equals(pkg)) {
                        outsidePackages.remove(info);
                        break;
                    }
                }
            }
            // The eviction sits inside the list null check, so with no list loaded the cached
            // ApkData stays.
            if (apkDataCache != null) {
                apkDataCache.remove(pkg);
            }
        }
    }

    private static void onPackageAdded(String pkg) {
        try {
            // Throws NameNotFoundException when the device no longer has the package; it is caught
            // below and nothing changes.
            PackageInfo packageInfo = ESApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            if (outsidePackages != null) {
                for (PackageInfo info : outsidePackages) {
                    if (info.packageName.equals(pkg)) {
                        return;
                    }
                }
                // The list is extended only when it is already loaded; a null list is left for
                // getInstance to reload.
                outsidePackages.add(packageInfo);
            }
            ApkData appItem = buildApkData(packageInfo, ESApplication.getInstance().getPackageManager());
            // Only updates a cache map that already exists; before the first cacheApkData call
            // nothing is stored.
            if (apkDataCache != null && appItem != null) {
                SoftReference<ApkData> e =
                        new SoftReference<ApkData>(appItem);
                apkDataCache.put(pkg, e);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    public void cacheApkData(ApkData apkData) {
        if (apkDataCache == null) {
            apkDataCache = new HashMap<>();
        }
        SoftReference<ApkData> e =
                new SoftReference<ApkData>(apkData);
        // 软引用
        apkDataCache.put(apkData.packageName, e);
        // Logs the name read back through the new soft reference.
        EsLog.e("put..", " pkg:" + apkDataCache.get(apkData.packageName).get().packageName);
    }

    /**
     * Returns null for an unknown name, for a map not yet created, or for a reference the
     * collector has cleared.
     */
    public synchronized ApkData getCachedApkData(String pkg) {
        if (apkDataCache != null) {
            SoftReference<ApkData> e = apkDataCache.get(pkg);
            if (e != null) {
                return e.get();
            }
        }
        return null;
    }

}
