/*
 * Implements a content provider that does privileged work inside a helper process, plus static
 * client methods that ask that provider to do the same work over provider calls. Each client
 * method builds a StateCallbacks.ProxyStateListener aimed at helperPackageName, sets a method name
 * taken from helperMethodNames, adds Bundle arguments and calls it. On the provider side, call()
 * matches the same name and runs a private handler. Handlers list processes and tasks, kill
 * processes, copy and optimize an APK into package storage, delete package directories, list file
 * paths and share a file's bytes as a descriptor. Both sides depend on the same array entries and
 * Bundle keys, so a change to a name or key must be made on both sides.
 */
package com.pelvorix.vbox.server.x32;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.client.ipc.StateCallbacks;
import com.pelvorix.vbox.client.env.ThemeSettings;
import com.pelvorix.vbox.client.env.RuntimeEnv;
import com.pelvorix.vbox.client.iohook.IOUtils;
import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.helper.compat.RomCompat;
import com.pelvorix.vbox.helper.compat.NativeLibHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.FileUtils;
import com.pelvorix.vbox.os.LocalUserHandle;
import com.pelvorix.vbox.os.StorageFiles;
import com.pelvorix.vbox.os.VirtualPaths;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All real work goes through call(); the insert, query, update, delete and getType overrides
 * return null or zero.
 */
public class X32Helper extends ContentProvider {

    /**
     * Every client method passes this value to ProxyStateListener as the provider it calls.
     */
    private static String helperPackageName = "com.dualspace.multiple.accounts.tool.appclone.arm32.32bit_helper";

    /**
     * Client methods pick entries by index, and call() compares against the same entries.
     * Reordering the array changes which handler each client method reaches, so indices such as 3,
     * 4 and 8 must stay matched on both sides.
     */
    private static final String[] helperMethodNames = {"getRunningAppProcess", "getRunningTasks", "getRecentTasks",
            "forceStop", "copyPackage", "uninstallPackage", "cleanPackageData", "killAllProcess", "getDataFilePath",
            "getDataFile", "getUserFilePath", "killHelper"};

    /**
     * A process whose name ends with this suffix is treated as the helper process:
     * killNonHelperProcesses spares it and killHelperProcesses kills it.
     */
    private static String helperProcessSuffix = ":hlp";

    /**
     * -1 means the uid has not been resolved; only getHelperUid assigns it.
     */
    private static int cachedHelperUid = -1;

    /**
     * Below Lollipop it reports true without asking the helper. Otherwise it sends the method name
     * "@", which call() does not dispatch, and treats any non-null reply from listener.call() as a
     * sign that the helper is reachable.
     */
    public static boolean isHelperAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
        listener.setMethod("@");
        return listener.call() != null;
    }

    @Override
    public boolean onCreate() {
        // The filter needs the "package" data scheme, because ACTION_PACKAGE_REMOVED broadcasts
        // carry the package as a package: URI and would not match a filter without a scheme.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.content.Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        // A registration failure is printed and ignored, so the provider is still created, but no
        // cleanup happens on package removal.
        try {
            getContext().registerReceiver(packageRemovedReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Kills every non-helper process after ProxyConfig.CLONE_PACKAGE is removed. When
     * EXTRA_REPLACING is true the removal is part of an update, so no processes are killed then.
     */
    private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Uri data = intent.getData();
                if (data != null) {
                    // For a URI such as package:com.example.app, getSchemeSpecificPart returns
                    // com.example.app, which is the form compared against
                    // ProxyConfig.CLONE_PACKAGE.
                    String pkg = data.getSchemeSpecificPart();
                    boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    if (ProxyConfig.CLONE_PACKAGE.equals(pkg) && !replace) {
                        killNonHelperProcesses();
                    }
                }
            }
        }
    };

    /**
     * Walks the process list the ActivityManager reports and kills each entry whose name lacks
     * helperProcessSuffix, so the helper process survives. It returns an empty Bundle so a caller
     * of call() receives a non-null reply. A null list kills nothing.
     */
    private Bundle killNonHelperProcesses() {
        EsLog.d("killAllProcess", "main uninstall exit");
        List<ActivityManager.RunningAppProcessInfo> processList = queryRunningAppProcesses();
        if (processList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
                if (!processInfo.processName.endsWith(helperProcessSuffix)) {
                    android.os.Process.killProcess(processInfo.pid);
                }
            }
        }
        return new Bundle();
    }

    /**
     * Kills only the first process whose name ends with helperProcessSuffix, then stops, so at
     * most one process is killed per call.
     */
    private Bundle killHelperProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processList = queryRunningAppProcesses();
        if (processList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
                if (processInfo.processName.endsWith(helperProcessSuffix)) {
                    android.os.Process.killProcess(processInfo.pid);
                    break;
                }
            }
        }
        return new Bundle();
    }

    /**
     * The queries argument is not read. The list is copied into an ArrayList because
     * putParcelableArrayList requires that type, and the client reads it back under
     * "running_processes".
     */
    private Bundle collectRunningProcesses(Bundle queries) {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>(am.getRunningAppProcesses());
        Bundle data = new Bundle();
        data.putParcelableArrayList("running_processes", (ArrayList<? extends Parcelable>) result);
        return data;
    }

    private List<ActivityManager.RunningAppProcessInfo> queryRunningAppProcesses() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }

    private Bundle collectRunningTasks(Bundle queries) {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // A caller that omits "max_num" gets Integer.MAX_VALUE, meaning no limit of its own on the
        // number of tasks.
        int maxNum = queries.getInt("max_num", Integer.MAX_VALUE);
        List<ActivityManager.RunningTaskInfo> result = new ArrayList<>(am.getRunningTasks(maxNum));
        Bundle data = new Bundle();
        data.putParcelableArrayList("running_tasks", (ArrayList<? extends Parcelable>) result);
        return data;
    }

    private Bundle collectRecentTasks(Bundle queries) {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int maxNum = queries.getInt("max_num", Integer.MAX_VALUE);
        // Both values come from getRecentTasks2. Missing keys fall back to no limit and flags 0.
        int flag = queries.getInt("flags", 0);
        List<ActivityManager.RecentTaskInfo> result = new ArrayList<>(am.getRecentTasks(maxNum, flag));
        Bundle data = new Bundle();
        data.putParcelableArrayList("recent_tasks", (ArrayList<? extends Parcelable>) result);
        return data;
    }

    /**
     * forceStop sends "target" as an Integer and forceStopProcesses sends an int[]. Each pid is
     * passed to killProcess, and any other type or a missing key kills nothing. Exceptions are
     * printed, and an empty Bundle is always returned.
     */
    private Bundle forceStopTargets(Bundle queries) {
        Object target = queries.get("target");
        try {
            if (target instanceof Integer) {
                android.os.Process.killProcess((int) target);
            } else if (target instanceof int[]) {
                for (int pid : ((int[]) target)) {
                    android.os.Process.killProcess(pid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * Copies the APK to the package directory as base.apk, runs fixPermissions on that directory
     * and links native libraries, then writes optimized dex to the package's oat path. "res" is
     * false only when an argument is missing or the copy step throws IOException. Optimization
     * failures are printed but leave "res" true.
     */
    private Bundle installPackageFiles(Bundle data) {
        String srcApk = data.getString("apk_path");
        String packageName = data.getString("package_name");

        boolean res = true;
        EsLog.d("installpkg", "copy package:" + srcApk);
        if (srcApk == null || packageName == null) {
            res = false;
        } else {
            File dataDir = StorageFiles.getPackageDir(packageName);
            // Example: a package directory at /data/x/pkg gives /data/x/pkg/base.apk. The copy
            // step overwrites whatever file is already at that path.
            String destPath = dataDir.getPath() + "/" + "base.apk";
            EsLog.d("installpkg", "targetFilePath:" + destPath);
            try {
                FileUtils.copyFile(new File(srcApk), new File(destPath));
                // fix the permission
                fixPermissions(dataDir);

                linkNativeLibs(packageName, srcApk);

                // Chooses which optimizer produces the oat file. Both branches write to
                // StorageFiles.getOatFile(packageName), which uninstallPackageDirs later deletes.
                if (RuntimeEnv.useCustomOptimizer()) {
                    try {
                        String oatPath = StorageFiles.getOatFile(packageName).getPath();
                        ThemeSettings.optimizeDex(destPath, oatPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // optimize
                    try {
                        // loadDex with an output path makes the runtime write the optimized file
                        // there. The returned DexFile is closed at once because only the file left
                        // on disk is needed.
                        DexFile optFile = DexFile
                                .loadDex(destPath, StorageFiles.getOatFile(packageName).getPath(), 0);
                        optFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                res = false;
            }
        }

        Bundle res_Bundle = new Bundle();
        res_Bundle.putBoolean("res", res);
        return res_Bundle;
    }

    /**
     * Starts at the virtual app root and narrows to the package's folder when "pkg" is given; a
     * null Bundle or missing key lists the whole root. Each path has the directory's absolute path
     * removed, so /root/pkg/files/a becomes /files/a, relative to the listed folder.
     */
    private Bundle listDataFilePaths(Bundle data) {
        String packageName = null;
        if (data != null) {
            packageName = data.getString("pkg");
        }

        File dirFile = VirtualPaths.getAppRoot();

        EsLog.e("getDataFilePath", "appdir:" + dirFile);
        if (packageName != null) {
            dirFile = new File(dirFile.getAbsolutePath() + "/" + packageName);
        }
        // The third argument, "base.apk", is the same one listUserFilePaths passes, so both
        // listings are filtered the same way.
        List<String> pathList = FileUtils.listFilePaths(dirFile, null, "base.apk");
        ArrayList<String> resList = new ArrayList<>();
        for (String path : pathList) {
            String resPathString = path.replace(dirFile.getAbsolutePath(), "");
            resList.add(resPathString);
        }

        Bundle res_Bundle = new Bundle();
        res_Bundle.putStringArrayList("data_pathlist", resList);
        return res_Bundle;
    }

    /**
     * Same procedure as listDataFilePaths, but rooted at user 0's directory and returned under
     * "user_pathlist", the key getUserFilePaths reads.
     */
    private Bundle listUserFilePaths(Bundle data) {
        String packageName = null;
        if (data != null) {
            packageName = data.getString("pkg");
        }

        File dirFile = VirtualPaths.getUserDir(0);

        EsLog.e("getDataFilePath", "userdir:" + dirFile);
        if (packageName != null) {
            dirFile = new File(dirFile.getAbsolutePath() + "/" + packageName);
        }
        List<String> pathList = FileUtils.listFilePaths(dirFile, null, "base.apk");
        ArrayList<String> resList = new ArrayList<>();
        for (String path : pathList) {
            String resPathString = path.replace(dirFile.getAbsolutePath(), "");
            resList.add(resPathString);
        }

        Bundle res_Bundle = new Bundle();
        res_Bundle.putStringArrayList("user_pathlist", resList);
        return res_Bundle;
    }

    /**
     * Reads the whole file into memory and copies it into a MemoryFile. The reply holds a
     * descriptor under "fd" that another process can read. A null path, a missing file, an empty
     * file or an IOException yields a Bundle without "fd", which getDataFileDescriptor turns into
     * null.
     */
    private Bundle shareFileDescriptor(Bundle data) {
        Bundle res_Bundle = new Bundle();
        String filePath = data.getString("file_path");

        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(filePath);
                    byte[] bytes = FileUtils.toByteArray(fis);
                    FileUtils.closeQuietly(fis);
                    if (bytes.length == 0) {
                        return res_Bundle;
                    }

                    // The MemoryFile is sized to the exact byte count, which is why empty files
                    // return earlier; its name is "file_" followed by the source path.
                    MemoryFile memoryFile = new MemoryFile("file_" + filePath, bytes.length);
                    // Turning purging off keeps the system from discarding the pages under memory
                    // pressure before the receiver reads them.
                    memoryFile.allowPurging(false);
                    OutputStream outputStream = memoryFile.getOutputStream();
                    outputStream.write(bytes);

                    // dup creates a separate descriptor for the same memory region. That
                    // descriptor stays valid after memoryFile.close() on the next line, which is
                    // what lets the reply still carry the data.
                    res_Bundle.putParcelable("fd", ParcelFileDescriptor.dup(
                            cynotra.android.os.MemoryFile.getFileDescriptor.call(memoryFile)));
                    memoryFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res_Bundle;
    }

    /**
     * For each user id it deletes the package's code directory, that user's package data folder
     * and the package's oat file. The code directory and oat path do not depend on the user id, so
     * the second and later ids delete paths already removed. If either argument is missing,
     * nothing is deleted. An empty Bundle is always returned.
     */
    private Bundle uninstallPackageDirs(Bundle data) {
        String packageName = data.getString("package_name");
        int[] userids = data.getIntArray("user_id");

        if (userids != null && packageName != null) {
            for (int userid : userids) {
                File datadir = StorageFiles.getPackageDir(packageName);
                File userdir = VirtualPaths.getUserDir(userid);

                // delete the code
                FileUtils.deleteDir(datadir);
                File useAppdir = new File(userdir, packageName);
                // delete the data
                EsLog.d("x32-uninstallPackage", "datadir:" + datadir.getPath());
                EsLog.d("x32-uninstallPackage", "userdir:" + useAppdir.getPath());
                FileUtils.deleteDir(useAppdir);
                FileUtils.deleteFile(StorageFiles.getOatFile(packageName).getPath());
            }
        }

        return new Bundle();
    }

    /**
     * Sets mode 0755 on the directory and its parent, which lets other users read and enter them
     * while only the owner writes. The chmod is skipped below Lollipop, on a special ROM at API
     * 22, and when the directory is a symlink. Exceptions are printed, not thrown.
     */
    private void fixPermissions(File f) {
        try {
            if (RomCompat.isSpecialRom() && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (FileUtils.isSymlink(f)) {
                    return;
                }
                IOUtils.nativeChmod(f.getParentFile().getAbsolutePath(), 0755);
                IOUtils.nativeChmod(f.getAbsolutePath(), 0755);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares a lib folder under the package's code directory and one under the current user's
     * data directory. It tries copyNativeLibs into both and falls back to extractNativeLibs for
     * each when the return value is not 1. If the user lib folder cannot be created, that target
     * becomes null.
     */
    private void linkNativeLibs(String packageName, String apkPath) {
        File sourceDir = StorageFiles.getPackageDir(packageName);
        File libFile = new File(sourceDir, "lib");
        if (!libFile.exists()) {
            if (!libFile.mkdirs()) {
                EsLog.printStackTrace("Unable to create lib dir.");
            }
        }
        File userPackageDir = StorageFiles.getUserDataDir(LocalUserHandle.myUserId(), packageName);
        File lib = new File(userPackageDir, "lib");
        if (!lib.exists() && !lib.mkdirs()) {
            lib = null;
        }
        int ret = NativeLibHelper.copyNativeLibs(new File(apkPath), libFile, lib);
        if (ret != 1) {
            NativeLibHelper.extractNativeLibs(apkPath, libFile);
            NativeLibHelper.extractNativeLibs(apkPath, lib);
        }
    }


    // ************************************************************
    // *************************** API ****************************
    // ************************************************************


    public static void startPreActivity() {

        // Returns at once when the helper already answers. Otherwise it launches an activity in
        // ProxyConfig.CLONE_ARM32_PACKAGE, and any launch failure is ignored.
        EsLog.e("startPreAct", "startPreAct========================");
        if (isHelperAvailable()) {
            return;
        }
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(ProxyConfig.CLONE_ARM32_PACKAGE,
                "com.parallelspace.multipleaccounts.appclone.arm32.PreActivity");
        // FLAG_ACTIVITY_NEW_TASK is needed because the start uses the ProcessManager context
        // rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        try {
            ProcessManager.get().getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the helper for helperMethodNames[0], whose handler is collectRunningProcesses. Below
     * Lollipop it returns a new empty list. It returns an empty list when the helper is not
     * installed, gives no reply or sends no "running_processes" entry.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses2() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new ArrayList<>();
        }
        if (ProcessManager.get().isHelperInstalled()) {
            StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
            listener.setMethod(helperMethodNames[0]);
            Bundle res = unwrapResult(listener, listener.call());
            if (res != null) {
                ArrayList<ActivityManager.RunningAppProcessInfo> result = res.getParcelableArrayList("running_processes");
                return result == null ? Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : result;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Returns the reply unchanged; the listener argument is not read.
     */
    private static Bundle unwrapResult(StateCallbacks.ProxyStateListener listener, Bundle bundle) {
        return bundle;
    }

    /**
     * The uid is looked up once and cached. A failed lookup is not cached, so later calls try
     * again. Because the only assignment comes after the SDK check, the result below Lollipop is
     * always -1.
     */
    public static int getHelperUid() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return cachedHelperUid;
        }

        if (cachedHelperUid != -1) {
            return cachedHelperUid;
        }

        if (ProcessManager.get().isHelperInstalled()) {
            PackageManager pm = ProcessManager.get().getContext().getPackageManager();
            ApplicationInfo ai = null;
            try {
                // The uid is read from ProxyConfig.CLONE_ARM32_PACKAGE, not from
                // helperPackageName. A NameNotFoundException leaves ai null, so the method returns
                // -1.
                ai = pm.getApplicationInfo(ProxyConfig.CLONE_ARM32_PACKAGE, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (ai == null) {
                return cachedHelperUid;
            }
            cachedHelperUid = ai.uid;
            return cachedHelperUid;
        }

        return cachedHelperUid;
    }

    /**
     * Returns paths relative to the package's folder under the virtual app root, as built by
     * listDataFilePaths. The result is null when the helper is not installed, when there is no
     * reply, or when the reply has no list.
     */
    public static ArrayList<String> getDataFilePaths(String packageName) {
        if (ProcessManager.get().isHelperInstalled()) {
            StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
            listener.setMethod(helperMethodNames[8]);
            listener.putArg("pkg", packageName);
            Bundle res = listener.call();
            if (res == null) {
                return null;
            }

            return res.getStringArrayList("data_pathlist");
        }
        return null;
    }

    /**
     * Same as getDataFilePaths, but served by listUserFilePaths, so the paths are relative to the
     * package's folder in user 0's directory.
     */
    public static ArrayList<String> getUserFilePaths(String packageName) {
        if (ProcessManager.get().isHelperInstalled()) {
            StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
            listener.setMethod(helperMethodNames[10]);
            listener.putArg("pkg", packageName);
            Bundle res = listener.call();
            if (res == null) {
                return null;
            }

            return res.getStringArrayList("user_pathlist");
        }
        return null;
    }


    /**
     * The returned descriptor reads a copy of the file's bytes held in shared memory, not the file
     * itself. The result is null for a missing or empty file, because the helper then replies
     * without "fd".
     */
    public static ParcelFileDescriptor getDataFileDescriptor(String filepath) {
        if (ProcessManager.get().isHelperInstalled()) {
            StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
            listener.setMethod(helperMethodNames[9]);
            listener.putArg("file_path", filepath);
            Bundle res = listener.call();
            if (res == null) {
                return null;
            }

            return (ParcelFileDescriptor) res.getParcelable("fd");
        }
        return null;
    }

    /**
     * Returns true only when the helper replies with "res" true. The result is false below
     * Lollipop, when the helper is not installed, when there is no reply, and on any exception
     * during the call.
     */
    public static boolean installPackage(String srcpath, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if (ProcessManager.get().isHelperInstalled()) {
            try {
                StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
                listener.setMethod(helperMethodNames[4]);
                listener.putArg("package_name", packageName);
                listener.putArg("apk_path", srcpath);
                Bundle res = unwrapResult(listener, listener.call());
                if (res != null) {
                    return res.getBoolean("res", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The helper's reply is discarded, so the caller cannot tell whether the directories were
     * deleted.
     */
    public static void uninstallPackage(String packageName, int[] userids) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (ProcessManager.get().isHelperInstalled()) {
            StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
            listener.setMethod(helperMethodNames[5]);
            listener.putArg("package_name", packageName);
            listener.putArg("user_id", userids);
            unwrapResult(listener, listener.call());
        }
    }

    /**
     * Boxing the pid as an Integer selects the single-pid branch of forceStopTargets. This method
     * has no SDK check, unlike forceStopProcesses.
     */
    public static void forceStop(int pid) {
        if (ProcessManager.get().isHelperInstalled()) {
            StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
            listener.setMethod(helperMethodNames[3]);
            listener.putArg("target", Integer.valueOf(pid));
            unwrapResult(listener, listener.call());
        }
    }

    /**
     * Sends an int[] under the same "target" key, which selects the array branch of
     * forceStopTargets. Nothing is sent below Lollipop.
     */
    public static void forceStopProcesses(int[] pids) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (ProcessManager.get().isHelperInstalled()) {
            StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
            listener.setMethod(helperMethodNames[3]);
            listener.putArg("target", pids);
            unwrapResult(listener, listener.call());
        }
    }

    /**
     * maxNum and flags are forwarded as "max_num" and "flags" and passed to getRecentTasks in the
     * helper. The result is empty below Lollipop, when the helper is not installed, or when there
     * is no reply.
     */
    public static List<ActivityManager.RecentTaskInfo> getRecentTasks2(int maxNum, int flags) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new ArrayList<>();
        }
        if (ProcessManager.get().isHelperInstalled()) {
            StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
            listener.setMethod(helperMethodNames[2]);
            listener.putArg("max_num", Integer.valueOf(maxNum));
            listener.putArg("flags", Integer.valueOf(flags));
            Bundle res = unwrapResult(listener, listener.call());
            if (res != null) {
                ArrayList<ActivityManager.RecentTaskInfo> result = res.getParcelableArrayList("recent_tasks");
                return result == null ? Collections.<ActivityManager.RecentTaskInfo>emptyList() : result;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Index 7 runs killNonHelperProcesses in the helper, the same cleanup the package-removed
     * receiver runs. The helper process itself keeps running. Exceptions are logged rather than
     * thrown.
     */
    public static void killAllProcesses() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            if (ProcessManager.get().isHelperInstalled()) {
                StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
                listener.setMethod(helperMethodNames[7]);
                unwrapResult(listener, listener.call());
            }
        } catch (Exception e) {
            EsLog.e("requestKillAllProcess", "" + e);
        }
    }

    /**
     * Index 11 runs killHelperProcesses, which kills the first process whose name ends with
     * helperProcessSuffix. Exceptions are logged rather than thrown.
     */
    public static void killHelper() {
        try {
            if (ProcessManager.get().isHelperInstalled()) {
                StateCallbacks.ProxyStateListener listener = new StateCallbacks.ProxyStateListener(ProcessManager.get().getContext(), helperPackageName);
                listener.setMethod(helperMethodNames[11]);
                unwrapResult(listener, listener.call());
            }
        } catch (Exception e) {
            EsLog.e("requestKillHelper", "" + e);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }


    /**
     * Compares the method name against helperMethodNames and runs the matching handler with
     * extras. Any name that matches none of the branches returns null.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (helperMethodNames[0].equals(method)) {
            return collectRunningProcesses(extras);
        } else if (helperMethodNames[1].equals(method)) {
            return collectRunningTasks(extras);
        } else if (helperMethodNames[2].equals(method)) {
            return collectRecentTasks(extras);
        } else if (helperMethodNames[3].equals(method)) {
            return forceStopTargets(extras);
        } else if (helperMethodNames[4].equals(method)) {
            return installPackageFiles(extras);
        } else if (helperMethodNames[5].equals(method)) {
            return uninstallPackageDirs(extras);
        } else if (helperMethodNames[5].equals(method)) {
            return unsupportedCall(extras);
        } else if (helperMethodNames[7].equals(method)) {
            // Ignores extras and runs the same kill routine that the package-removed receiver
            // uses.
            return killNonHelperProcesses();
        } else if (helperMethodNames[8].equals(method)) {
            return listDataFilePaths(extras);
        } else if (helperMethodNames[9].equals(method)) {
            return shareFileDescriptor(extras);
        } else if (helperMethodNames[10].equals(method)) {
            return listUserFilePaths(extras);
        } else if (helperMethodNames[11].equals(method)) {
            return killHelperProcesses();
        }

        return null;
    }

    /**
     * Ignores extras and always returns null, the same reply call() gives for names it does not
     * know.
     */
    private Bundle unsupportedCall(Bundle extras) {
        return null;
    }
}
