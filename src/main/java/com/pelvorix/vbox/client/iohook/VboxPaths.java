/*
 * Builds the absolute paths of the virtual environment's storage, nearly all under a "vbox"
 * directory inside the host app's data directory: per-user data, shared and per-ABI native
 * libraries, dex files, installed package trees with temporary install variants, session and
 * plugin directories, and external-storage folders. Every method that needs the data directory
 * gets it from getHostDataDir, which reads the context held by ProcessManager, so that context
 * must exist before any call. Only getVboxDir touches the filesystem; the rest only format
 * strings. Overloads with appendSeparator decide whether the result ends with '/', and the shorter
 * overloads pick a default for it.
 */
package com.pelvorix.vbox.client.iohook;

import android.os.Environment;

import com.pelvorix.vbox.client.core.ProcessManager;

import java.io.File;

public class VboxPaths {

    /**
     * Set only by initInstance; none of the static path methods read it.
     */
    private static VboxPaths instance;
    private int userId;

    /**
     * Creates the instance on the first call only, and getInstance returns null until this has
     * run.
     */
    public static void initInstance() {
        if (instance == null) {
            instance = new VboxPaths();
        }
    }

    public static VboxPaths getInstance() {
        return instance;
    }

    private VboxPaths() {
    }

    /**
     * Looked up again on every call, from the application info of the context that ProcessManager
     * holds; written as D in the examples below.
     */
    private static String getHostDataDir() {
        return ProcessManager.get().getContext().getApplicationInfo().dataDir;
    }

    public static File getVboxDir() {
        String path = String.format("%s/%s", getHostDataDir(), "vbox");
        File dir = new File(path);
        // Runs on every call and its result is ignored, so an existing directory is fine and a
        // creation failure only shows up later when the File is used.
        dir.mkdirs();
        return dir;
    }

    /**
     * Creates the vbox root as a side effect, but not any parent directories inside path.
     */
    public static File getVboxFile(String path) {
        return new File(getVboxDir(), path);
    }

    /**
     * With userId 3 this gives "D/vbox/3/", always with a trailing slash.
     */
    public static String getUserDirPath(int userId) {
        return String.format("%s/%s/%d/", getHostDataDir(), "vbox", userId);
    }

    /**
     * Defaults to a trailing slash, unlike getLibPath and getLibSubPath, which default to none;
     * (3, "files") gives "D/vbox/3/files/".
     */
    public static String getUserSubPath(int userId, String subPath) {
        return getUserSubPath(userId, subPath, true);
    }

    public static String getLibDirPath() {
        return String.format("%s/%s/%s/", getHostDataDir(), "vbox", "lib");
    }

    public static String getLibPath(String libName) {
        return getLibPath(libName, false);
    }

    public static String getLibPath(String libName, boolean appendSeparator) {
        if (appendSeparator) {
            return String.format("%s/%s/%s/%s/", getHostDataDir(), "vbox", "lib", libName);
        } else {
            return String.format("%s/%s/%s/%s", getHostDataDir(), "vbox", "lib", libName);
        }
    }

    /**
     * Per-ABI folders sit beside the shared lib folder, not inside it: abi "x86" gives
     * "D/vbox/lib-x86/" while getLibDirPath gives "D/vbox/lib/".
     */
    public static String getLibSubDirPath(String abi) {
        return String.format("%s/%s/lib-%s/", getHostDataDir(), "vbox", abi);
    }

    public static String getLibSubPath(String subPath, String abi) {
        return getLibSubPath(subPath, abi, false);
    }

    public static String getLibSubPath(String subPath, String abi, boolean appendSeparator) {
        if (appendSeparator) {
            return String.format("%s/%s/lib-%s/%s/", getHostDataDir(), "vbox", abi, subPath);
        } else {
            return String.format("%s/%s/lib-%s/%s", getHostDataDir(), "vbox", abi, subPath);
        }
    }

    /**
     * Always ends with '/', so the dex name is treated as a directory.
     */
    public static String getDexPath(String dex_name) {
        return String.format("%s/%s/%s/%s/", getHostDataDir(), "vbox", "dex", dex_name);
    }

    public static String getUserSubPath(int userId, String subPath, boolean appendSeparator) {
        if (appendSeparator) {
            return String.format("%s/%s/%d/%s/", getHostDataDir(), "vbox", userId, subPath);
        } else {
            return String.format("%s/%s/%d/%s", getHostDataDir(), "vbox", userId, subPath);
        }
    }

    public static String getTmpDirPath() {
        return String.format("%s/%s/%s/", getHostDataDir(), "vbox", ".vbox_tmp");
    }

    /**
     * Lives under the host package's Android/data folder on external storage; userId 3 gives
     * "<external>/Android/data/<host package>/vbox/3/".
     */
    public static String getExternalUserPath(int userId) {
        return String.format("%s/Android/data/%s/%s/%d/", Environment.getExternalStorageDirectory(), ProcessManager.get().getHostPackageName(), "vbox", userId);
    }

    /**
     * No separator is inserted between the two parts because getExternalUserPath already ends with
     * '/'.
     */
    public static String getExternalUserSubPath(int userId, String subPath) {
        return String.format("%s%s/", getExternalUserPath(userId), subPath);
    }

    /**
     * Unlike getExternalUserPath, this points straight at "<external>/vbox/<userId>/" at the
     * storage root, not under Android/data.
     */
    public static String getExternalUserDirPath(int userId) {
        return String.format("%s/%s/%d/", Environment.getExternalStorageDirectory(), "vbox", userId);
    }

    public static String getExternalTmpDirPath() {
        return String.format("%s/Android/data/%s/%s/%s/", Environment.getExternalStorageDirectory(), ProcessManager.get().getHostPackageName(), "vbox", ".vbox_tmp");
    }

    /**
     * A file path with no trailing slash, placed in the same user directory that getUserDirPath
     * returns.
     */
    public static String getDaSettingsPath(int userId) {
        return String.format("%s/%s/%d/%s", getHostDataDir(), "vbox", userId, ".dasettings");
    }

    public static String getAppDirPath(boolean appendSeparator) {
        return getAppDirPath(appendSeparator, false);
    }

    /**
     * isTmp appends "/.installtmp", so the temporary tree is nested inside the app folder: (true,
     * true) gives "D/vbox/app/.installtmp/".
     */
    public static String getAppDirPath(boolean appendSeparator, boolean isTmp) {
        if (appendSeparator) {
            return String.format("%s/%s/%s%s/", getHostDataDir(), "vbox", "app", (isTmp ? "/.installtmp" : ""));
        } else {
            return String.format("%s/%s/%s%s", getHostDataDir(), "vbox", "app", (isTmp ? "/.installtmp" : ""));
        }
    }

    public static String getPackageDirPath(String packageName, boolean appendSeparator) {
        return getPackageDirPath(packageName, appendSeparator, false);
    }

    /**
     * Asks getAppDirPath for no trailing slash so that joining packageName never produces "//".
     */
    public static String getPackageDirPath(String packageName, boolean appendSeparator, boolean isTmp) {
        if (appendSeparator) {
            return String.format("%s/%s/", getAppDirPath(false, isTmp), packageName);
        } else {
            return String.format("%s/%s", getAppDirPath(false, isTmp), packageName);
        }
    }

    public static String getApkPath(String packageName) {
        return getApkPath(packageName, false);
    }

    /**
     * ("com.a", true) gives "D/vbox/app/.installtmp/com.a/base-1.apk"; with isTmp false the
     * ".installtmp" part is dropped.
     */
    public static String getApkPath(String packageName, boolean isTmp) {
        return String.format("%s/%s", getPackageDirPath(packageName, false, isTmp), "base-1.apk");
    }

    public static String getSignaturePath(String packageName, boolean appendSeparator) {
        return getSignaturePath(packageName, appendSeparator, false);
    }

    /**
     * Sits in the package folder next to the APK, under the name ".signatrue".
     */
    public static String getSignaturePath(String packageName, boolean appendSeparator, boolean isTmp) {
        if (appendSeparator) {
            return String.format("%s/%s/", getPackageDirPath(packageName, false, isTmp), ".signatrue");
        } else {
            return String.format("%s/%s", getPackageDirPath(packageName, false, isTmp), ".signatrue");
        }
    }

    public static String getPackageLibDirPath(String packageName, boolean appendSeparator) {
        return getPackageLibDirPath(packageName, appendSeparator, false);
    }

    public static String getPackageLibDirPath(String packageName, boolean appendSeparator, boolean isTmp) {
        if (appendSeparator) {
            return String.format("%s/%s/", getPackageDirPath(packageName, false, isTmp), "lib");
        } else {
            return String.format("%s/%s", getPackageDirPath(packageName, false, isTmp), "lib");
        }
    }

    public static String getPackageLibSubPath(String packageName, String abi, boolean appendSeparator) {
        return getPackageLibSubPath(packageName, abi, appendSeparator, false);
    }

    /**
     * Per-ABI libraries use a "lib-<abi>" folder beside the package's "lib" folder; ("com.a",
     * "x86", false) gives "D/vbox/app/com.a/lib-x86".
     */
    public static String getPackageLibSubPath(String packageName, String abi, boolean appendSeparator, boolean isTmp) {
        if (appendSeparator) {
            return String.format("%s/lib-%s/", getPackageDirPath(packageName, false, isTmp), abi);
        } else {
            return String.format("%s/lib-%s", getPackageDirPath(packageName, false, isTmp), abi);
        }
    }

    public static String getSessionDirPath(boolean appendSeparator) {
        if (appendSeparator) {
            return String.format("%s/%s/%s/", getHostDataDir(), "vbox", ".session_dir");
        } else {
            return String.format("%s/%s/%s", getHostDataDir(), "vbox", ".session_dir");
        }
    }

    /**
     * Per-user session folders nest under the session folder; userId 2 with a separator gives
     * "D/vbox/.session_dir/2/".
     */
    public static String getSessionUserPath(boolean appendSeparator, int userId) {
        if (appendSeparator) {
            return String.format("%s/%d/", getSessionDirPath(false), userId);
        } else {
            return String.format("%s/%d", getSessionDirPath(false), userId);
        }
    }

    public static String getPluginDirPath(boolean appendSeparator, String packageName) {
        if (appendSeparator) {
            return String.format("%s/%s/plugins/%s/", getHostDataDir(), "vbox", packageName);
        } else {
            return String.format("%s/%s/plugins/%s/", getHostDataDir(), "vbox", packageName);
        }
    }

    /**
     * Built from a fixed "/data/user_de/0/" prefix and the host package name, not from
     * getHostDataDir; (3, "db", true) gives "/data/user_de/0/<host package>/vbox/3/db/".
     */
    public static String getUserDataPath(int userId, String appendPath, boolean appendSeparator) {
        if (appendSeparator) {
            return String.format("/data/user_de/0/%s/%s/%d/%s/", ProcessManager.get().getHostPackageName(), "vbox", userId, appendPath);
        } else {
            return String.format("/data/user_de/0/%s/%s/%d/%s", ProcessManager.get().getHostPackageName(), "vbox", userId, appendPath);
        }
    }

    /**
     * Defaults to a trailing slash.
     */
    public static String getUserDataPath(int userId, String appendPath) {
        return getUserDataPath(userId, appendPath, true);
    }
}
