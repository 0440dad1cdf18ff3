/*
 * Implements the app-list loader on top of the engine's static LibAppPluginOps calls, running each
 * load on TaskExecutor so callers get a jdeferred Promise. loadInstalledApps walks the engine's
 * installed APKs, builds list entries, and queues background reinstalls or uninstalls when the
 * device copy was updated or has gone. The outside-package loaders poll until no engine install is
 * running, checking the shared cancelled flag around each one-second sleep. toApkData turns parsed
 * PackageInfo into ApkData for both folder scans and device lookups. loadAllSources joins four
 * loads so their results arrive together as MultipleResults.
 */
package com.pelvorix.vbox.main.home.repo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvorix.vbox.client.hook.HookRegistry.HostInfo;
import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfoModel;
import com.pelvorix.vbox.main.home.models.CloneAppItem;
import com.pelvorix.vbox.main.home.models.ModuleItem;
import com.pelvorix.vbox.main.packagecache.PackageTables;
import com.pelvorix.vbox.main.receiver.AppChangedReceiver;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibGmsSupport;
import com.bellevo.ui.inf.LibPackageManager;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdeferred.Promise;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * app 列表数据加载
 */
public class AppListHelper implements AppDataLoader {

    private final static Collator collator = Collator.getInstance(Locale.CHINA);


    /**
     * Set by cancel and read by the polling loops; nothing here resets it, so later polling loads
     * on this instance also return empty lists while an install is running.
     */
    private boolean cancelled;
    /**
     * The application context is kept rather than the one passed in, so the helper does not hold
     * on to an Activity.
     */
    private Context appContext;
    /**
     * Paths passed to findAndParseAPKsByPath as the ignore list for folder scans.
     */
    private final static List<String> ignoredPackages = Arrays.asList(".", "wandoujia/app", "tencent/tassistant/apk", "BaiduAsa9103056"
            , "360Download", "pp/downloader", "pp/downloader/apk", "pp/downloader/silent/apk");
    /**
     * Package names from a string-array resource, read once when the class loads, so ESApplication
     * must already exist by then; loadInstalledApps uses the same list.
     */
    private static List<String> hiddenPackages = Arrays.asList(ESApplication.getInstance()
            .getResources().getStringArray(R.array.not_show_in_add_list_apps));

    /**
     * 不在列表中展示
     *
     * @param pkg 包数据信息 来自host
     * @return val
     */
    public static boolean isHidden(PackageInfo pkg) {
        // Checks run in order: the host app itself, then host-side plugin packages, then packages
        // without an APK path, then names from the resource list; any match hides the entry.
        if (LibAppPluginOps.getHostPkg().equals(pkg.packageName)) {
            return true;
        }
        if (isPluginPackage(pkg)) {
            return true;
        }
        ApplicationInfo ai = pkg.applicationInfo;
        // publicSourceDir is preferred and sourceDir is the fallback; with neither there is no
        // file to install from, so the package is hidden.
        String apkPath = ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;
        if (apkPath == null) {
            return true;
        }
        if (hiddenPackages.contains(pkg.packageName)) {
            return true;
        }
        return false;
    }

    private static boolean isPluginPackage(PackageInfo packageInfo) {
        // True for packages HostInfo treats as host apps, except GMS-family packages, which stay
        // visible.
        return (HostInfo.isHostApp(packageInfo.applicationInfo) && !LibGmsSupport.isGmsFamilyPackage(packageInfo.packageName));
    }

    public AppListHelper(Context context) {
        appContext = context.getApplicationContext();
    }


    @Override
    public Promise<List<AppItem>, Throwable, Void> loadAppModels() {
        // Runs loadInstalledApps on the executor; the promise resolves with the mixed list or
        // rejects with whatever exception it throws.
        return TaskExecutor.getInstance().when(
                this::loadInstalledApps);
    }


    /**
     * Raw List because it holds both AppInfoModel and CloneAppItem entries. Queued uninstalls and
     * reinstalls start on new threads just before returning, and apps being removed or reinstalled
     * are left out of the returned list.
     */
    private List loadInstalledApps() throws Exception {
        List<EsInstalledApkInfo> installedApks = LibAppPluginOps.getInstalledApps(0);
        // Newest install comes first.
        Collections.sort(installedApks, AppListHelper::compareInstallTime);
        List result = new ArrayList();
        List<AppItem> appsToUninstall = new ArrayList<>();
        // Maps APK path to install flags; insertion order follows the newest-first sort, and a
        // repeated path keeps its first position with the latest flags.
        LinkedHashMap<String, Integer> apkToBeInstall = new LinkedHashMap<>();
        for (EsInstalledApkInfo apkInfo : installedApks) {
            // Packages the engine cannot launch are left out entirely, clones included.
            if (!LibAppPluginOps.isPackageLaunchable(apkInfo.packageName)) {
                continue;
            }
            if (! hiddenPackages.contains(apkInfo.packageName)) {
                AppInfoModel appModel = new AppInfoModel(appContext, apkInfo);
                // Only user 0 decides reinstall, uninstall and the main entry; clone entries for
                // other users are added below even when user 0 does not have the app.
                if (LibAppPluginOps.isAppInstalledAsUser(0, apkInfo.packageName)) {
                    PackageInfo hostApp = LibAppPluginOps.getOutsidePackageInfo(apkInfo.packageName, 0);
                    // hostApp is the device's copy. When it is missing but bit 32 is not set in
                    // installFlags, the entry is still listed.
                    if (hostApp == null) {
                        // 外部已不存在，带此标记的在后台卸载
                        if (BitUtils.hasBits(apkInfo.installFlags, 32)) {
                            appsToUninstall.add(appModel);
                            continue;
                        }
                    } else {
                        // p is the engine's own copy for user 0, compared by versionCode with the
                        // device copy.
                        PackageInfo p = LibPackageManager.getPackageInfo(apkInfo.packageName, 0, 0);
                        // 外部版本更新时重新安装
                        if (hostApp.versionCode > p.versionCode) {
                            // Example: device versionCode 120 against engine 110 queues the device
                            // APK path; equal or lower codes take the else branch.
                            ApplicationInfo ai = hostApp.applicationInfo;
                            String path = ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;
                            if (!TextUtils.isEmpty(path)) {
                                int installFlag = apkInfo.installFlags;
                                // Adds bits 8 and 4 to the existing flags; for example flags 32
                                // become 44.
                                installFlag |= 8 | 4;
                                // When runtimes differ and the engine is enabled, bit 0x400 is
                                // added if checkX32Exist reports true. Otherwise, and whenever the
                                // engine is disabled, the app is uninstalled for user 0 and
                                // dropped from the list.
                                if (LibAppPluginOps.engineEnabled()) {
                                    if (!LibAppPluginOps.hasSameRuntime(ai.packageName)) {
                                        if (LibAppPluginOps.checkX32Exist()) {
                                            installFlag |= 0x400;
                                        } else {
                                            LibAppPluginOps.uninstallPackageAsUser(ai.packageName, 0);
                                            continue;
                                        }
                                    }
                                } else if (!LibAppPluginOps.hasSameRuntime(ai.packageName)) {
                                    LibAppPluginOps.uninstallPackageAsUser(ai.packageName, 0);
                                    continue;
                                }
                                AppChangedReceiver.enforceReceiverLimit(p.packageName);
                                apkToBeInstall.put(path, installFlag);
                            }
                            // Reached with or without a path, so an app whose device copy is newer
                            // is never listed in this pass, clones included.
                            continue;
                        } else {
                            ApplicationInfo ai = p.applicationInfo;
                            String path = ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;

                            // At the same version, a reinstall is still queued when the engine
                            // copy's native library dir contains the
                            // ProxyConfig.CLONE_ARM32_PACKAGE marker, checkX32Exist is true and
                            // the runtimes match. Unlike the update branch, the app stays in the
                            // list.
                            if (ai.nativeLibraryDir.contains(ProxyConfig.CLONE_ARM32_PACKAGE)
                                    && LibAppPluginOps.checkX32Exist()
                                    && LibAppPluginOps.hasSameRuntime(ai.packageName)) {
                                int installFlag = apkInfo.installFlags;
                                installFlag |= 8 | 4;
                                AppChangedReceiver.enforceReceiverLimit(p.packageName);
                                apkToBeInstall.put(path, installFlag);
                            }
                        }
                    }
                    result.add(appModel);
                }
                for (int userId : apkInfo.getInstalledUsers()) {
                    if (userId != 0) {

                        // Each clone wraps the same AppInfoModel and only adds its user id.
                        result.add(new CloneAppItem(appModel, userId));
                    }
                }
            }
        }

        // Each starts only when its collection is non-empty and runs on a plain thread, so the
        // list is returned without waiting for them.
        uninstallAppsInBackground(appsToUninstall);
        installPackagesInBackground(apkToBeInstall);
        return result;
    }

    private static int compareInstallTime(EsInstalledApkInfo o1, EsInstalledApkInfo o2) {
        // A later installTime sorts first: 200 against 100 gives -1.
        return o1.installTime - o2.installTime > 0L ? -1 : 1;
    }

    private void uninstallAppsInBackground(final List<AppItem> appsToUninstall) {
        if (appsToUninstall.size() > 0) {
            new Thread() {
                @Override
                public void run() {
                    for (AppItem amWrapper : appsToUninstall) {
                        // Goes through uninstall for user 0, which also removes the shortcut and
                        // the cached model.
                        uninstall(amWrapper, 0);
                    }
                }
            }.start();
        }
    }

    private void installPackagesInBackground(final LinkedHashMap<String, Integer> apkToBeInstall) {
        if (apkToBeInstall.size() > 0) {
            new Thread() {
                @Override
                public void run() {
                    LibAppPluginOps.installPackages(apkToBeInstall, null);
                }
            }.start();
        }
    }


    @Override
    public Promise<List<PackageInfo>, Throwable, Void> loadInstalledPackages(Context context) {
        // Resolves with the device-installed packages once no engine install is running, or with
        // an empty list if cancelled while waiting.
        return TaskExecutor.getInstance().when(
                this::waitForOutsideInstalledApps);
    }


    /**
     * 等待安装结束后获取外部已安装的 app
     */
    private List waitForOutsideInstalledApps() throws Exception {
        // 安装进行中时轮询等待
        while (LibAppPluginOps.isAppInstalling()) {

            // Checked before and after each one-second sleep, so cancel takes effect within about
            // a second. An interrupt during the sleep is swallowed and polling goes on.
            if (cancelled) {
                return new ArrayList<PackageInfo>();
            }
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }

            if (cancelled) {
                return new ArrayList<PackageInfo>();
            }

        }

        // Read fresh from the engine after the wait, not from OutsideAppCache.
        return LibAppPluginOps.getOutsideInstalledApps();
    }


    /**
     * Not part of AppDataLoader. It uses the same polling as loadInstalledPackages but resolves
     * with getAllOutsideInstalledApps.
     */
    public Promise<List<PackageInfo>, Throwable, Void> loadAllOutsideApps() {
        return TaskExecutor.getInstance().when(
                this::waitForAllOutsideApps);
    }

    private List waitForAllOutsideApps() throws Exception {
        while (LibAppPluginOps.isAppInstalling()) {
            if (cancelled) {
                return new ArrayList<PackageInfo>();
            }

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }

            if (cancelled) {
                return new ArrayList<PackageInfo>();
            }

        }
        return LibAppPluginOps.getAllOutsideInstalledApps();
    }


    @Override
    public Promise<List<PackageInfo>, Throwable, Void> loadOutsidePackages(Context context) {
        // Same polling, then the list comes from OutsideAppCache, whose getInstance registers its
        // package receiver and loads the list on first use.
        return TaskExecutor.getInstance().when(
                this::waitForRealOutsideApps);
    }

    private List waitForRealOutsideApps() throws Exception {
        while (LibAppPluginOps.isAppInstalling()) {
            if (cancelled) {
                return new ArrayList<PackageInfo>();
            }

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }

            if (cancelled) {
                return new ArrayList<PackageInfo>();
            }

        }
        // Returns the cache's current list object, not a copy, so later receiver edits show
        // through to the caller.
        return OutsideAppCache.getInstance().getOutsidePackages();
    }


    @Override
    public Promise<List<ApkData>, Throwable, Void> loadApkFiles(final Context context, final File dir) {
        // Scans dir with the static ignore list and marks every resulting ApkData as unchecked.
        return TaskExecutor.getInstance().when(
                () -> parseApkFiles(context, dir)
        );
    }

    private List parseApkFiles(Context context, File dir) throws Exception {
        return toApkData(context, findApkPackages(dir, ignoredPackages), false);
    }

    private List<PackageInfo> findApkPackages(File baseFolder, List<String> ignoredPackages) {
        // The engine walks the folder, skips the ignore-list paths, and parses each APK it finds.
        return LibAppPluginOps.findAndParseAPKsByPath(baseFolder, ignoredPackages);
    }

    /**
     * Shared by folder scans (checked false) and device lookups (checked true). It skips the host
     * package, host-side plugin packages and entries without an APK path, mirroring isHidden
     * except for the resource list.
     */
    public static List<ApkData> toApkData(Context context, List<PackageInfo> pkgs, boolean checked) {
        PackageManager packageManager = context.getPackageManager();
        List<ApkData> result = new ArrayList<>(pkgs.size());
        String stubPkgName = LibAppPluginOps.getHostPkg();
        for (PackageInfo p : pkgs) {
            if (stubPkgName.equals(p.packageName)) {
                continue;
            }
            if (isPluginPackage(p)) {
                continue;
            }
            ApplicationInfo ai = p.applicationInfo;
            String path = ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;
            if (path == null) {
                continue;
            }
            ApkData d = new ApkData();
            d.packageName = p.packageName;
            d.checked = checked;
            d.apkPath = path;
            d.packageInfo = p;
            d.label = ai.loadLabel(packageManager);
            // 获取安装情况
            EsInstalledApkInfo esApkInfo = LibAppPluginOps.getInstalledAppInfo(p.packageName, 0);
            if (esApkInfo != null) {
                // status counts the engine users that have the package; for example users 0 and 3
                // give 2. When the engine has no record, status is left unset.
                d.status = esApkInfo.getInstalledUsers().length;
            }
            result.add(d);
        }
        return result;
    }

    @Override
    public EsInstallResult install(ApkDataLite apkData) {
        // Blocks until the engine returns its result. Only apkPath is read from apkData, and the
        // flag value 264 is fixed.
        return LibAppPluginOps.installPackage(
                apkData.apkPath,
                264
        );
    }


    /**
     * 卸载功能
     *
     * @param amWrapper
     * @param userId    用户 id
     * @return
     */
    @Override
    public boolean uninstall(AppItem amWrapper, int userId) {
        // Steps run in order: remove the user's shortcut through a callback built from the item's
        // install flags and ModuleItem type, drop the cached model, then uninstall. Only the last
        // step's result is returned, so a failed uninstall still leaves the shortcut and cache
        // entry removed.
        RemoveShortcutCallback callback = new RemoveShortcutCallback(appContext, amWrapper.getInstallFlags(), amWrapper instanceof ModuleItem);
        LibAppPluginOps.removeShortcut(userId, amWrapper.getPackageName(), null, callback);
        AppRepository.getInstance().removeAppModel(amWrapper.getPackageName());
        return LibAppPluginOps.uninstallPackageAsUser(amWrapper.getPackageName(), userId);
    }


    @Override
    public Promise<MultipleResults, OneReject, MasterProgress> loadAllSources(Context context) {
        // Starts four loads together. Results come in argument order: device packages, the "freq"
        // table, the "other" table, then the cached outside packages. A rejection of any one is
        // reported as a OneReject.
        return TaskExecutor.getInstance().when(
                loadInstalledPackages(context),
                loadFreqSource(context),
                loadOtherSource(context),
                loadOutsidePackages(context));
    }

    private Promise<Map<String, String>, Throwable, Void> loadFreqSource(Context context) {
        return TaskExecutor.getInstance().when(() -> loadFreqConfig(context));
    }


    private static Map loadFreqConfig(Context context) throws Exception {
        // Reads the package table rows whose type is "freq"; the raw Map reaches callers typed as
        // Map<String, String> through the promise.
        return PackageTables.getPackageNamesByType(context, "freq");
    }

    private Promise<Map<String, String>, Throwable, Void> loadOtherSource(Context context) {
        return TaskExecutor.getInstance().when(() -> loadOtherConfig(context));

    }

    private static Map loadOtherConfig(Context context) throws Exception {
        return PackageTables.getPackageNamesByType(context, "other");
    }


    /**
     * Used only by loadExtraSources, not by loadAllSources.
     */
    private Promise<Map<String, String>, Throwable, Void> loadFacebookSource(Context context) {
        return TaskExecutor.getInstance().when(() -> loadFacebookConfig(context));
    }

    private static Map loadFacebookConfig(Context context) throws Exception {
        return PackageTables.getPackageNamesByType(context, "facebook");
    }

    private Promise<Map<String, String>, Throwable, Void> loadGpSource(Context context) {
        return TaskExecutor.getInstance().when(
                () -> loadGpConfig(context)
        );
    }

    private static Map loadGpConfig(Context context) throws Exception {
        return PackageTables.getPackageNamesByType(context, "gp");
    }

    @Override
    public Promise<ApkData, Throwable, Void> loadApkData(final String pkg) {
        return TaskExecutor.getInstance().when(
                () -> findOutsideApk(pkg)
        );
    }

    private ApkData findOutsideApk(String pkg) throws Exception {
        // Converts every device-installed package and returns the first one whose name matches. It
        // resolves with null when none does, including when toApkData filtered the package out.
        List<ApkData> apks = toApkData(appContext, LibAppPluginOps.getOutsideInstalledApps(), true);
        for (ApkData apk : apks) {
            if (apk.packageName.equals(pkg)) {
                return apk;
            }
        }
        return null;
    }

    @Override
    public Promise<MultipleResults, OneReject, MasterProgress> loadExtraSources(Context context) {
        // Joins the two extra table loads, with results in argument order.
        return TaskExecutor.getInstance().when(
                loadFacebookSource(context),
                loadGpSource(context));
    }


    @Override
    public void cancel() {
        // Only sets the flag. A polling load notices it at its next check, and loads already past
        // polling finish normally.
        cancelled = true;
    }


}
