package com.pelvorix.vbox.client.iohook;

/**
 * The paths a clone's file calls are redirected to, as VboxPaths lays them out.
 */
class SandboxPaths {

    static String getDeDataPath(int userId, String packageName) {
        return VboxPaths.getUserDataPath(userId, packageName);
    }

    static String getExternalDataPath(int userId, String packageName) {
        return VboxPaths.getExternalUserSubPath(userId, packageName);
    }

    static String getExternalStorageRoot(int userId) {
        return VboxPaths.getExternalUserDirPath(userId);
    }
}
