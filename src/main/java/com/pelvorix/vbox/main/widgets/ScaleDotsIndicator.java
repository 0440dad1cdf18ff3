/*
 * Draws three dots in a row that shrink to 30% and grow back in a repeating wave. createAnimators
 * gives each dot its own 750 ms animator, with starts 120 ms apart. Each update stores the dot's
 * scale and requests a redraw, which draw picks up.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class ScaleDotsIndicator extends BaseIndicator {

    public static final float MAX_SCALE = 1.0f;

    private float[] scales = {MAX_SCALE, MAX_SCALE, MAX_SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The radius comes from the shorter side: width 100 and height 40 give a radius of 32/6 ≈
        // 5.3 and centers near 35.3, 50 and 64.7, all on the vertical center.
        float radius_dot =(Math.min(getWidth(),getHeight())-8.0F)/(6.0F);
        float x_center = getWidth()/2;
        float x = x_center-(radius_dot*2+4);
        float y_center = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x+radius_dot*2*i+4*i;
            float translateY = y_center;
            canvas.translate(translateX, translateY);
            // Scaling after the translate shrinks each dot about its own center.
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius_dot, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        ValueAnimator scaleAnim ;
        int delays[] = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            scaleAnim = ValueAnimator.ofFloat(MAX_SCALE, 0.3f, MAX_SCALE);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, (animation) -> {
                updateScale(index, animation);
            });
            animators.add(scaleAnim);
        }
        return animators;
    }

    private void updateScale(int index, ValueAnimator animator) {
        scales[index] = (float) animator.getAnimatedValue();
        postInvalidate();
    }
}
