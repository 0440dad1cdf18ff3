/*
 * Builds, but does not start, an animator that swings the view left and right on translationX,
 * with the swing shrinking to half before it settles at 0.
 */
package com.pelvorix.vbox.main.client.assistant.view;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * A short sideways wobble of a view; the caller sets the repeat count and starts it.
 */
public class ViewShaker {
    public static ObjectAnimator shake(View view) {
        // The swing is 20 dp, so 40 px on a density-2 screen, and each swing alternates sign.
        float d = 20 * view.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                0, -d, d, -d, d, -d / 2, d / 2, 0);
        animator.setDuration(600);
        return animator;
    }
}
