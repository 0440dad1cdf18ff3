package com.pelvorix.vbox.os;

import com.pelvorix.vbox.client.iohook.VboxPaths;

import java.io.File;

/**
 * The engine's own files, all laid out by VboxPaths.
 */
public class StorageFiles {

    public static File getUidListFile() {
        return VboxPaths.getVboxFile("uid-list");
    }

    public static File getUidListBackupFile() {
        return VboxPaths.getVboxFile("uid-list.bak");
    }

    public static File getPackageDir(String packageName) {
        return new File(VboxPaths.getPackageDirPath(packageName, false));
    }

    public static File getOatFile(String packageName) {
        return new File(getPackageDir(packageName), "base.odex");
    }

    public static File getUserDataDir(int userId, String packageName) {
        return new File(VboxPaths.getUserSubPath(userId, packageName, false));
    }
}
