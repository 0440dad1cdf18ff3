/*
 * Build-time constants for this app: its package id, build type, an empty flavor, version code and
 * name, and the debug flag that ESApplication passes to statistics init.
 */
package com.pelvorix.vbox.main;

public final class AppConfig {

    public static final String APP_PACKAGE = "com.dualspace.multiple.accounts.tool.appclone";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_FLAVOR = "";
    public static final int VERSION_CODE = 20010;
    public static final String VERSION_NAME = "1.1.2.9.2";
    public static final boolean DEBUG_MODE = false;

}
