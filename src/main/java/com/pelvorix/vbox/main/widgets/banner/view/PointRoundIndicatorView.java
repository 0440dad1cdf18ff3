/*
 * Draws the same row of dots as PointIndicatorView, but each mark is a circle with the view's half
 * height as radius instead of a square.
 */
package com.pelvorix.vbox.main.widgets.banner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The dot indicator with round dots.
 */
public class PointRoundIndicatorView extends PointIndicatorView {
    public PointRoundIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawPoint(Canvas canvas, float x, float y, float radius) {
        canvas.drawCircle(x, y, radius, paint);
    }
}
