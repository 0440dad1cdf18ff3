/*
 * Shakes a view sideways. The x offset is 10 × sin(50 × interpolated time), so over the animation
 * it swings about eight times between -10 and 10.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ShakeAnimation extends Animation {

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float translate = 10;

        float translation = (float) Math.sin(50.0f * interpolatedTime) * translate;

        t.getMatrix().setTranslate(translation, 0);
        super.applyTransformation(interpolatedTime, t);
    }

}
