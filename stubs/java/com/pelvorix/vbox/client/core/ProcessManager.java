// Stand-in for the virtualization engine's core (which ran other apps inside this one): a clone registry per user under the app's data folder, outside apps from the real PackageManager, "launch" through the real app's intent, one process that is main, server and the clones' process.
package com.pelvorix.vbox.client.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.pelvorix.vbox.client.iohook.VboxPaths;
import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.helper.utils.FeatureUtils;
import com.pelvorix.vbox.helper.utils.FileUtils;
import com.pelvorix.vbox.interfaces.IEsUiCallback;
import com.pelvorix.vbox.os.LocalUserManager;
import com.pelvorix.vbox.os.StorageFiles;
import com.pelvorix.vbox.parcel.ESDownloadRequest;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.server.esservice.am.ActivityCallback;
import com.pelvorix.vbox.server.esservice.am.ActivityManagerProxy;
import com.pelvorix.vbox.server.esservice.am.PackageUidStore;
import com.pelvorix.vbox.server.esservice.download.DownloadManager;
import com.pelvorix.vbox.server.esservice.pm.PackageSetting;
import com.pelvorix.vbox.server.esservice.pm.PackageSettingsManager;
import com.pelvorix.vbox.server.esservice.pm.parser.ESPackage;
import com.pelvorix.vbox.server.x32.X32Helper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ProcessManager {
    /** Flags as LibInstallModel names them. */
    public static final int FLAG_UPDATE_IF_EXIST = 0x4;
    public static final int FLAG_COMPARE_VERSION = 0x8;
    public static final int FLAG_X32 = 0x400;
    /** At most this many manifest receivers over all clones, as Android allows one app. */
    public static final int RECEIVER_LIMIT = 1000;
    /** What the callers look for in the message of a clone limit failure. */
    private static final String RECEIVER_SUM = "receiver sum";

    private static final ProcessManager INSTANCE = new ProcessManager();

    private final ExecutorService installer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "vbox-installer");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger pendingInstalls = new AtomicInteger();
    private final List<CrashCallback> crashCallbacks = new ArrayList<>();
    private final Map<String, Integer> packageStates = new HashMap<>();
    private final Object readyLock = new Object();
    private volatile Context context;
    private volatile boolean starting;
    private volatile boolean ready;
    private volatile boolean engineEnabled = true;
    private volatile AppRequestListener appRequestListener;
    private PackageUidStore uidStore;
    private ActivityCallback activityCallback;
    private Object componentDelegate;
    private Object phoneInfoDelegate;
    private Object taskDescriptionDelegate;
    private int homeAppPid;

    public static ProcessManager get() {
        return INSTANCE;
    }

    public static ProcessManager getInstance() {
        return INSTANCE;
    }

    // ---- lifecycle ----

    /** Loads the engine's records from the app's data folder. */
    public void startup(Context base, ActivityCallback callback) {
        starting = true;
        context = base;
        activityCallback = callback;
        VboxPaths.initInstance();
        LocalUserManager.reset();
        PackageSettingsManager.load();
        uidStore = new PackageUidStore();
        uidStore.load();
        ActivityManagerProxy.get().reset();
        com.pelvorix.vbox.client.ThemeBase.get().setCallingPackage(null);
        appRequestListener = null;
        synchronized (readyLock) {
            ready = true;
            readyLock.notifyAll();
        }
    }

    /** There is one process: it is the main process, then the server process, then the clones' process. */
    public void initialize(ProcessCallback callback) {
        callback.onMainProcess();
        DownloadManager.init();
        callback.onServerProcess();
        startClonesProcess();
        callback.onVirtualProcess();
    }

    /**
     * The clones' process: the phone's download completions go to the receivers of the clone that
     * asked for the download.
     */
    private void startClonesProcess() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                long id = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                List<ESDownloadRequest> requests = new ArrayList<>();
                DownloadManager.getInstance().fetchDownloads(0, 0, requests);
                for (ESDownloadRequest request : requests) {
                    if (request.id != id) {
                        continue;
                    }
                    for (ResolveInfo ri : c.getPackageManager().queryBroadcastReceivers(new Intent(intent).setPackage(request.packageName), 0)) {
                        Intent resolved = DownloadManager.getInstance().resolveIntent(0, intent,
                                new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                        if (resolved != null) {
                            c.sendBroadcast(resolved);
                        }
                    }
                }
            }
        }, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void waitForEngine() {
        synchronized (readyLock) {
            while (starting && !ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isMainProcess() {
        return true;
    }

    public void addCallback(CrashCallback callback) {
        synchronized (crashCallbacks) {
            crashCallbacks.add(callback);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getHostPackageName() {
        return context.getPackageName();
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public PackageManager getUnHookPackageManager() {
        return context.getPackageManager();
    }

    public boolean isEngineEnabled() {
        return engineEnabled;
    }

    public void setEngineEnabled(boolean enabled) {
        engineEnabled = enabled;
    }

    /** The 32-bit helper app is installed on the phone. */
    public boolean isHelperInstalled() {
        return getOutsidePackage(ProxyConfig.CLONE_ARM32_PACKAGE, 0) != null;
    }

    public void setAppRequestListener(AppRequestListener listener) {
        appRequestListener = listener;
    }

    public void setComponentDelegate(Object delegate) {
        componentDelegate = delegate;
    }

    public void setPhoneInfoDelegate(Object delegate) {
        phoneInfoDelegate = delegate;
    }

    public void setTaskDescriptionDelegate(Object delegate) {
        taskDescriptionDelegate = delegate;
    }

    // ---- install ----

    public boolean isAppInstalling() {
        return pendingInstalls.get() > 0;
    }

    /**
     * Installs each apk in order on the engine's installer thread and reports each to the
     * listener as (apkPath, package, succeeded, finished, message). A clone limit failure is not
     * finished and its message names the "receiver sum".
     */
    public void installPackages(final LinkedHashMap<String, Integer> apks, final AppRequestListener listener) {
        for (final Map.Entry<String, Integer> e : apks.entrySet()) {
            pendingInstalls.incrementAndGet();
            installer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        EsInstallResult res = installPackage(e.getKey(), e.getValue());
                        boolean finished = res.isSuccess || !res.error.contains(RECEIVER_SUM);
                        if (listener != null) {
                            listener.onRequestInstall(e.getKey(), res.packageName, res.isSuccess, finished, res.error);
                        }
                    } finally {
                        pendingInstalls.decrementAndGet();
                    }
                }
            });
        }
    }

    public EsInstallResult installPackage(String apkPath, int flags) {
        PackageInfo info = findPackage(apkPath);
        if (info == null) {
            return EsInstallResult.makeFailure(null, "cannot parse " + apkPath);
        }
        String pkg = info.packageName;
        PackageSetting old = PackageSettingsManager.getPackageSetting(pkg);
        if (old != null) {
            if ((flags & FLAG_UPDATE_IF_EXIST) == 0) {
                return EsInstallResult.makeFailure(pkg, "already installed");
            }
            if ((flags & FLAG_COMPARE_VERSION) != 0 && versionOf(info) <= old.versionCode) {
                EsInstallResult res = new EsInstallResult();
                res.isSuccess = true;
                res.packageName = pkg;
                return res;
            }
        }
        int receivers = info.receivers == null ? 0 : info.receivers.length;
        if (receiverSum(pkg) + receivers > RECEIVER_LIMIT) {
            return EsInstallResult.makeFailure(pkg, RECEIVER_SUM + " exceeds the limit of " + RECEIVER_LIMIT);
        }
        PackageSetting ps = old != null ? old : new PackageSetting();
        ps.packageName = pkg;
        ps.apkPath = apkPath;
        ps.dependSystem = true;
        if ((flags & FLAG_X32) != 0) {
            if (!X32Helper.installPackage(apkPath, pkg)) {
                return EsInstallResult.makeFailure(pkg, "32-bit helper failed");
            }
            ps.apkPath = new File(StorageFiles.getPackageDir(pkg), "base.apk").getPath();
            ps.dependSystem = false;
        }
        ps.installFlags = flags;
        ps.installTime = System.currentTimeMillis();
        ps.versionCode = versionOf(info);
        ps.receivers = receivers;
        synchronized (this) {
            ps.appId = uidStore.getUid(new ESPackage(info));
        }
        if (old == null) {
            ps.setUserState(0, false);
        }
        StorageFiles.getUserDataDir(0, pkg).mkdirs();
        PackageSettingsManager.put(ps);
        EsInstallResult res = new EsInstallResult();
        res.isSuccess = true;
        res.isUpdate = old != null;
        res.packageName = pkg;
        AppRequestListener l = appRequestListener;
        if (l != null) {
            l.onRequestInstall(pkg, apkPath, res.isUpdate, false, null);
        }
        return res;
    }

    /** Adds a user (space) to a cloned package; the user must exist. */
    public boolean installPackageAsUser(int userId, String pkg) {
        PackageSetting ps = PackageSettingsManager.getPackageSetting(pkg);
        if (ps == null || LocalUserManager.get().getUserInfo(userId) == null) {
            return false;
        }
        if (!ps.isInstalled(userId)) {
            ps.setUserState(userId, false);
            StorageFiles.getUserDataDir(userId, pkg).mkdirs();
        }
        return true;
    }

    /** Removes the clone from the user; the clone goes when its last user does. */
    public boolean uninstallPackageAsUser(String pkg, int userId) {
        PackageSetting ps = PackageSettingsManager.getPackageSetting(pkg);
        if (ps == null || !ps.isInstalled(userId)) {
            return false;
        }
        ActivityManagerProxy.get().killPackage(pkg, userId);
        FileUtils.deleteDir(StorageFiles.getUserDataDir(userId, pkg));
        if (ps.removeUser(userId)) {
            removeClone(pkg);
        } else {
            PackageSettingsManager.put(ps);
        }
        return true;
    }

    /** Removes the clone from every user. */
    public void uninstallPackage(String pkg, boolean installed) {
        PackageSetting ps = PackageSettingsManager.getPackageSetting(pkg);
        if (ps == null) {
            return;
        }
        ActivityManagerProxy.get().killPackage(pkg, -1);
        for (int userId : ps.getUsers()) {
            FileUtils.deleteDir(StorageFiles.getUserDataDir(userId, pkg));
        }
        removeClone(pkg);
    }

    private void removeClone(String pkg) {
        PackageSettingsManager.remove(pkg);
        FileUtils.deleteDir(StorageFiles.getPackageDir(pkg));
        AppRequestListener l = appRequestListener;
        if (l != null) {
            l.onRequestUninstall(pkg);
        }
    }

    /** Prepares an apk's code ahead of an install. */
    public void preApkOpt(String apkPath) throws IOException {
        com.pelvorix.vbox.client.env.ThemeSettings.optimizeDex(apkPath,
                VboxPaths.getVboxFile(new File(apkPath).getName() + ".odex").getPath());
    }

    public int getInstalledApkEnableReceiver(String pkg) {
        PackageSetting ps = PackageSettingsManager.getPackageSetting(pkg);
        return ps == null ? 0 : ps.receivers;
    }

    /** True when requestCount more receivers would take the clones over the limit. */
    public boolean checkReceiverExceedTheLimit(int requestCount) {
        return receiverSum(null) + requestCount > RECEIVER_LIMIT;
    }

    private int receiverSum(String except) {
        int sum = 0;
        for (PackageSetting ps : PackageSettingsManager.getAll()) {
            if (!ps.packageName.equals(except)) {
                sum += ps.receivers;
            }
        }
        return sum;
    }

    // ---- queries ----

    public List<EsInstalledApkInfo> getInstalledApps(int userId) {
        return PackageSettingsManager.getInfos(userId);
    }

    public EsInstalledApkInfo getInstalledAppInfo(String pkg, int flags) {
        return PackageSettingsManager.getInfo(pkg);
    }

    public boolean isAppInstalledAsUser(int userId, String pkg) {
        PackageSetting ps = PackageSettingsManager.getPackageSetting(pkg);
        return ps != null && ps.isInstalled(userId);
    }

    public boolean isPackageLaunchable(String pkg) {
        return getUnHookPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    /** The host and its helper apps are never cloned. */
    public boolean isIgnorePkg(String pkg) {
        return getHostPackageName().equals(pkg) || ProxyConfig.CLONE_ARM32_PACKAGE.equals(pkg)
                || ProxyConfig.CLONE_ARM64_PACKAGE.equals(pkg);
    }

    /** The phone's own apps that can be cloned: neither system apps nor the host's. */
    public List<PackageInfo> getOutsideInstalledApps() {
        List<PackageInfo> list = new ArrayList<>();
        for (PackageInfo p : getAllOutsideInstalledApps()) {
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                list.add(p);
            }
        }
        return list;
    }

    /** Every app on the phone but the host's. */
    public List<PackageInfo> getAllOutsideInstalledApps() {
        List<PackageInfo> list = new ArrayList<>();
        for (PackageInfo p : getUnHookPackageManager().getInstalledPackages(0)) {
            if (p.applicationInfo != null && !isIgnorePkg(p.packageName)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The apps on the phone a user can open. */
    public List<PackageInfo> getOutsideRealInstalledApps() {
        List<PackageInfo> list = new ArrayList<>();
        for (PackageInfo p : getAllOutsideInstalledApps()) {
            if (isPackageLaunchable(p.packageName)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The apks in the folder and below it, but for the ignored packages. */
    public List<PackageInfo> findAndParseAPKsByPath(File dir, List<String> ignore) {
        List<PackageInfo> list = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return list;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                list.addAll(findAndParseAPKsByPath(f, ignore));
            } else if (f.getName().endsWith(".apk")) {
                PackageInfo p = getUnHookPackageManager().getPackageArchiveInfo(f.getPath(), 0);
                if (p != null && (ignore == null || !ignore.contains(p.packageName))) {
                    if (p.applicationInfo != null) {
                        p.applicationInfo.sourceDir = f.getPath();
                        p.applicationInfo.publicSourceDir = f.getPath();
                    }
                    list.add(p);
                }
            }
        }
        return list;
    }

    /** An app with native code runs as 64-bit when its code is; one without runs as the host does. */
    public boolean is64BitsApp(String pkg) {
        PackageInfo p = getOutsidePackage(pkg, 0);
        String abi = p == null ? null : cynotra.android.content.pm.ApplicationInfoL.primaryCpuAbi.get(p.applicationInfo);
        if (abi == null) {
            return FeatureUtils.is64Bit();
        }
        return abi.contains("64");
    }

    public boolean hasSameRuntime(String pkg) {
        return is64BitsApp(pkg) == FeatureUtils.is64Bit();
    }

    public String[] getPkgPermission(String pkg) {
        PackageInfo p = getOutsidePackage(pkg, PackageManager.GET_PERMISSIONS);
        return p == null || p.requestedPermissions == null ? new String[0] : p.requestedPermissions;
    }

    /** The app's own launch intent, when it is cloned in that user. */
    public Intent getLaunchIntent(String pkg, int userId) {
        if (!isAppInstalledAsUser(userId, pkg)) {
            return null;
        }
        return getUnHookPackageManager().getLaunchIntentForPackage(pkg);
    }

    public void setPackageLaunch(int userId, String pkg, boolean launched) {
        PackageSetting ps = PackageSettingsManager.getPackageSetting(pkg);
        if (ps != null && ps.isInstalled(userId)) {
            ps.setUserState(userId, launched);
        }
    }

    // ---- shortcuts ----

    public void createShortcut(int userId, String pkg, ShortcutListener listener) {
        createShortcut(userId, pkg, null, null, null, listener);
    }

    /** Pins a launcher shortcut for the clone; a missing intent, name or icon is the app's own. */
    public boolean createShortcut(int userId, String pkg, Intent intent, String name, Drawable icon, ShortcutListener listener) {
        return pinShortcut(shortcutId(userId, pkg), userId, pkg, intent, name, icon, 0, listener);
    }

    /** As createShortcut, with the icon drawn on a background of the given colour. */
    public boolean createDarkShortcut(int userId, int dominantColor, String pkg, String title, Drawable icon, Intent intent, ShortcutListener listener) {
        return pinShortcut(shortcutId(userId, pkg) + ":dark", userId, pkg, intent, title, icon, dominantColor, listener);
    }

    public boolean removeShortcut(int userId, String pkg, Intent intent, ShortcutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.content.pm.ShortcutManager sm = context.getSystemService(android.content.pm.ShortcutManager.class);
            sm.disableShortcuts(Arrays.asList(shortcutId(userId, pkg), shortcutId(userId, pkg) + ":dark"));
            return true;
        }
        Intent target = intent != null ? intent : getLaunchIntent(pkg, userId);
        PackageInfo p = getOutsidePackage(pkg, 0);
        if (target == null || p == null) {
            return false;
        }
        String label = String.valueOf(p.applicationInfo.loadLabel(getUnHookPackageManager()));
        String name = listener == null ? null : listener.getName(label);
        Intent remove = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        remove.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        remove.putExtra(Intent.EXTRA_SHORTCUT_NAME, name != null ? name : label);
        context.sendBroadcast(remove);
        return true;
    }

    private static String shortcutId(int userId, String pkg) {
        return pkg + "@" + userId;
    }

    private boolean pinShortcut(String id, int userId, String pkg, Intent intent, String name, Drawable icon,
                                int background, ShortcutListener listener) {
        PackageInfo p = getOutsidePackage(pkg, 0);
        Intent target = intent != null ? intent : getLaunchIntent(pkg, userId);
        if (p == null || target == null) {
            return false;
        }
        PackageManager pm = getUnHookPackageManager();
        String label = name != null ? name : String.valueOf(p.applicationInfo.loadLabel(pm));
        Bitmap bitmap = toBitmap(icon != null ? icon : p.applicationInfo.loadIcon(pm), background);
        if (listener != null) {
            String n = listener.getName(label);
            Bitmap b = listener.getIcon(bitmap);
            label = n != null ? n : label;
            bitmap = b != null ? b : bitmap;
        }
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithBitmap(bitmap))
                .setIntent(new Intent(target).setAction(target.getAction() != null ? target.getAction() : Intent.ACTION_MAIN))
                .build();
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    private static Bitmap toBitmap(Drawable d, int background) {
        if (d instanceof BitmapDrawable && background == 0) {
            return ((BitmapDrawable) d).getBitmap();
        }
        int w = Math.max(d.getIntrinsicWidth(), 1);
        int h = Math.max(d.getIntrinsicHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        if (background != 0) {
            c.drawColor(background);
        }
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return b;
    }

    // ---- processes ----

    public List<ESProcessInfo> getRunningProcesses() {
        return ActivityManagerProxy.get().getRunningProcesses();
    }

    /** Stops the clone in the user, or in every user when userId is -1. */
    public void forceStopApp(String pkg, int userId) {
        ActivityManagerProxy.get().killPackage(pkg, userId);
    }

    public void killPackage(String pkg, boolean notify) {
        ActivityManagerProxy.get().killPackage(pkg, -1);
    }

    public void killAllExcept(List<String> whiteList) {
        ActivityManagerProxy.get().killAllExcept(whiteList);
    }

    public void setHomeAppPid(int pid) {
        homeAppPid = pid;
    }

    public List<String> getPackagesForPid(int pid) {
        return ActivityManagerProxy.get().getPackagesForPid(pid);
    }

    public String getPackageNameForPid(int pid) {
        List<String> packages = getPackagesForPid(pid);
        return packages.isEmpty() ? null : packages.get(0);
    }

    /**
     * Whether a clone may kill a process: 102 for the host's home process, 103 for a process
     * running another clone's package, 100 for any other (these two are refused).
     */
    public int getKillDecision(int callerPid, int targetPid) {
        if (targetPid == homeAppPid) {
            return 102;
        }
        List<String> target = getPackagesForPid(targetPid);
        if (!target.isEmpty() && !target.equals(getPackagesForPid(callerPid))) {
            return 103;
        }
        return 100;
    }

    public synchronized void setPackageState(String pkg, int state) {
        packageStates.put(pkg, state);
    }

    // ---- helpers ----

    private PackageInfo getOutsidePackage(String pkg, int flags) {
        try {
            return getUnHookPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The phone's installed package whose apk this is, else the apk file itself. */
    private PackageInfo findPackage(String apkPath) {
        PackageManager pm = getUnHookPackageManager();
        for (PackageInfo p : pm.getInstalledPackages(PackageManager.GET_RECEIVERS)) {
            ApplicationInfo ai = p.applicationInfo;
            if (ai != null && (apkPath.equals(ai.sourceDir) || apkPath.equals(ai.publicSourceDir))) {
                return p;
            }
        }
        return pm.getPackageArchiveInfo(apkPath, PackageManager.GET_RECEIVERS);
    }

    private static long versionOf(PackageInfo p) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? p.getLongVersionCode() : p.versionCode;
    }

    // ---- nested types ----

    public abstract static class UiCallback extends IEsUiCallback.Stub {
    }

    public interface ProcessCallback {
        void onMainProcess();

        void onVirtualProcess();

        void onServerProcess();

        void onChildProcess();

        void onLocalProcess();
    }

    public interface ShortcutListener {
        Bitmap getIcon(Bitmap icon);

        String getName(String name);
    }

    public interface AppRequestListener {
        void onRequestInstall(String pkg, String path, boolean update, boolean needAsync, String desc);

        void onRequestUninstall(String pkg);
    }

    public interface CrashCallback {
        void onServerCrash();
    }
}
