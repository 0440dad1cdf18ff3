/*
 * Integer flag constants, each a distinct single bit, so any of them can be combined with bitwise
 * OR into one value.
 */
package com.bellevo.ui.inf;

public interface LibInstallModel {

    int COMPARE_VERSION = 0x00000008;

    int GHOST = 0x00000100;
    int HYBRID = 0x00000200;
    int CLONE = 0x00000020;

    int UPDATE_IF_EXIST = 0x00000004;

    int USER_INSTALL_APP = 0x00000080;

    int X32 = 0x00000400;
}
