/*
 * Draws count marks in a row centred in the view, each as tall as the view. The selected index is
 * white and the others translucent white. setCount and setSelection only store the value and
 * redraw.
 */
package com.pelvorix.vbox.main.widgets.banner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a banner page, the selected one opaque.
 */
public class PointIndicatorView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int count;
    protected int selection;

    public PointIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        // Centres are three radii apart, leaving one radius of space between marks. For example,
        // height 10, width 100 and 3 dots give radius 5, step 15 and centres 35, 50 and 65.
        float step = radius * 3;
        float start = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.WHITE : 0x66FFFFFF);
            drawPoint(canvas, start + step * i, radius, radius);
        }
    }

    protected void drawPoint(Canvas canvas, float x, float y, float radius) {
        canvas.drawRect(x - radius, y - radius, x + radius, y + radius, paint);
    }
}
