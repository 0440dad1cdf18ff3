/*
 * Tints views that were found and skips missing ones. Java picks the overload by the declared
 * type: an ImageView variable gets its image recoloured with SRC_IN, which keeps only the image's
 * shape, while a variable typed View gets its background tinted.
 */
package com.pelvorix.vbox.helper.assistant;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

/**
 * Tints host views. A view that was not found arrives as null and is left alone.
 */
public class ColorHelper {

    /**
     * Colours the image of an ImageView.
     */
    public static void tint(ImageView view, int color) {
        if (view == null) {
            return;
        }
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Colours the background of any view.
     */
    public static void tint(View view, int color) {
        if (view == null) {
            return;
        }
        view.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
