package com.pelvorix.vbox.os;

import com.pelvorix.vbox.client.iohook.VboxPaths;

import java.io.File;

/**
 * The clones' app and user folders, as VboxPaths lays them out.
 */
public class VirtualPaths {

    public static File getAppRoot() {
        return new File(VboxPaths.getAppDirPath(false));
    }

    public static File getUserDir(int userId) {
        return new File(VboxPaths.getUserDirPath(userId));
    }
}
