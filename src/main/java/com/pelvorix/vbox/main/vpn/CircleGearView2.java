/*
 * Draws one anti-aliased ring in a fixed teal-blue color. Its stroke width and radius are
 * recomputed from the view's smaller side on every draw.
 */
package com.pelvorix.vbox.main.vpn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring above the connect button of the VPN settings page.
 */
public class CircleGearView2 extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleGearView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // An opaque ARGB color; the alpha byte is FF.
        paint.setColor(0xFF31A4B0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is one twelfth of the smaller side, recomputed on each draw so that it
        // follows resizes.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        // The stroke is centred on the circle, so half of it lies outside the radius. For 120×120
        // the stroke is 10 and the radius is 50, centred at 60, so the outer edge is 55 and leaves
        // a 5 px margin.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - stroke, paint);
    }
}
