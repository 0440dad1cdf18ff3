package com.pelvorix.vbox.main.util;

import android.os.Build;

/**
 * One platform-level check: SDK_INT compared with HONEYCOMB, API level 11.
 */
public class DeviceUtil {
    /**
     * The property-animation API (Android 3.0) is there.
     */
    public static boolean isNewApiAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
