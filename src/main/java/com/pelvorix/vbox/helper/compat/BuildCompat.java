/*
 * True on Android 10 (API 29) and later, read from the running device's SDK level.
 */
package com.pelvorix.vbox.helper.compat;

import android.os.Build;

public class BuildCompat {
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
