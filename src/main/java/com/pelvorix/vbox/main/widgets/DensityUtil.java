/*
 * Converts dp to pixels with the system display density, rounding to the nearest pixel.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.res.Resources;

public class DensityUtil {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
