/*
 * A view that draws five dots in equal cells across its width and colours the first lit of them
 * amber. startAnimation counts lit from 0 to 5 over one second and redraws at each step.
 */
package com.pelvorix.vbox.main.rate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars in a row, drawn as dots, that light up one after another up to the fifth.
 */
public class GplayRatingStar extends View {
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Number of lit dots, 0 until startAnimation runs; onDraw colours dot i amber when i < lit.
     */
    private int lit;

    public GplayRatingStar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        // ofInt gives whole values, so lit steps through 0 to 5 and ends with every dot lit.
        ValueAnimator animator = ValueAnimator.ofInt(0, STARS);
        animator.setDuration(1000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lit = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: width 500 and height 60 give cells of 100 and a radius of min(100, 60) × 0.4 =
        // 24, with centres at x = 50, 150, and so on up to 450.
        float cell = getWidth() / (float) STARS;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < STARS; i++) {
            paint.setColor(i < lit ? Color.rgb(0xFF, 0xB3, 0x00) : Color.LTGRAY);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }
}
