package com.pelvorix.vbox.os;

import com.pelvorix.vbox.client.iohook.VboxPaths;

import java.io.File;

/**
 * The clones' app and user folders, as StorageFiles and VboxPaths lay them out.
 */
public class VirtualPaths {

    public static File getAppRoot() {
        return new File(VboxPaths.getAppDirPath(false));
    }

    public static File getAppDir(String packageName) {
        return StorageFiles.getPackageDir(packageName);
    }

    public static File getUserDir(int userId) {
        return new File(VboxPaths.getUserDirPath(userId));
    }

    public static File getUserPackageDir(int userId, String packageName) {
        return StorageFiles.getUserDataDir(userId, packageName);
    }

    public static File getOdexFile(String packageName) {
        return StorageFiles.getOatFile(packageName);
    }
}
