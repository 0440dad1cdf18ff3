/*
 * Draws a 3×3 grid of dots whose opacity pulses, as a loading indicator built on BaseIndicator.
 * createAnimators makes one repeating animator per dot, and each update writes that dot's alpha
 * into the shared array and requests a redraw. draw reads the array on the next frame.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class AlphaDotsIndicator extends BaseIndicator {

    private static final int MAX_ALPHA = 255;

    /**
     * Alpha per dot in row-major order, index 3*row+column; it is static, so every instance of
     * this indicator reads and writes the same nine values.
     */
    private static final int[] alphas = {
            MAX_ALPHA, MAX_ALPHA, MAX_ALPHA,
            MAX_ALPHA, MAX_ALPHA, MAX_ALPHA,
            MAX_ALPHA, MAX_ALPHA, MAX_ALPHA,
    };

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Three diameters plus two 4 px gaps fill the width minus 8 px. For width 100 the radius
        // is 14 and dot centers fall at 18, 50 and 82. Both axes are centered on getWidth, so the
        // grid is laid out as a square.
        float radius_dot =(getWidth()-16.0F)/(6.0F);
        float x_center = getWidth()/2;
        float x = x_center-(radius_dot*2+4);
        float y_center = getWidth() / 2;
        float y = y_center - (radius_dot*2+4);

        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 3; i++) {
                canvas.save();
                float translateX = x+radius_dot*2*i+4*i;
                float translateY = y+radius_dot*2*j+4*j;
                canvas.translate(translateX, translateY);
                paint.setAlpha(alphas[3 * j + i]);
                canvas.drawCircle(0, 0, radius_dot, paint);
                canvas.restore();
            }
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] animationDurations = new int[]{
                960, 930, 1190, 1130, 1340, 940, 1200, 820, 1190};
        int[] delays = new int[]{360, 400, 680, 410, 710, -150, -120, 10, 320};

        ValueAnimator animator;
        for (int i = 0; i < 9; i++) {
            final int index = i;
            // Each dot dims from 255 to 168 and back, repeating forever; the differing durations
            // and delays keep the nine dots out of step.
            animator = ValueAnimator.ofInt(MAX_ALPHA, 168, MAX_ALPHA);
            animator.setDuration(animationDurations[index]);
            animator.setRepeatCount(-1);
            animator.setStartDelay(delays[i]);
            addUpdateListener(animator, (animation) -> {
                updateAlpha(index, animation) ;
            });
            animators.add(animator);
        }
        return animators;
    }

    private void updateAlpha(int index, ValueAnimator animator) {
        alphas[index] = (int) animator.getAnimatedValue();
        postInvalidate();
    }
}
