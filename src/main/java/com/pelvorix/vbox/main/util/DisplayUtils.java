package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts the display height from pixels to dp and compares it with 640.
 */
public class DisplayUtils {
    /**
     * A screen shorter than 640 dp.
     */
    public static boolean isCompactScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // density is a float, so the division is exact. 1920 px at 3.0 is 640 dp, not compact;
        // 1184 px at 2.0 is 592 dp, compact. heightPixels follows the current orientation.
        return metrics.heightPixels / metrics.density < 640;
    }
}
