/*
 * Draws an opaque grey cover with a centred watermark into an offscreen bitmap and paints it over
 * the view. Touch strokes are drawn into that bitmap with a clearing paint, which punches
 * transparent holes in it. On each finger lift the bitmap is sampled on a grid to find the cleared
 * share, which is reported as progress. Once the share reaches the threshold, the card stops
 * drawing and stops taking touches. The bitmap is made in onSizeChanged, so until the view is laid
 * out, touches are ignored and nothing is drawn.
 */
package com.pelvorix.vbox.main.client.assistant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card: a cover with a watermark that the finger wipes away. Once the wiped share
 * reaches the maximum percent the listener hears that the card is erased.
 */
public class ScratchView extends View {
    /**
     * The cover is fully opaque, so only erased pixels ever have alpha 0, which is what
     * checkErased counts.
     */
    private static final int COVER_COLOR = Color.parseColor("#C0C0C0");

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path erasePath = new Path();
    private Bitmap cover;
    private Canvas coverCanvas;
    private Bitmap watermark;
    /**
     * Threshold in whole percent, compared with >= against the sampled share, so 70 means at least
     * 70 of every 100 sampled points cleared.
     */
    private int maxPercent = 70;
    /**
     * Once true it is never reset here, so the card stays hidden and ignores touches for the life
     * of the view.
     */
    private boolean erased;
    private EraseStatusListener listener;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR sets every pixel under the stroke to fully transparent in the cover bitmap,
        // whatever colour the paint has.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // The brush is 40 dp wide, so on a density-2 screen the stroke is 80 px.
        erasePaint.setStrokeWidth(40 * getResources().getDisplayMetrics().density);
    }

    public void setMaxPercent(int maxPercent) {
        this.maxPercent = maxPercent;
    }

    public void setWatermark(int resId) {
        watermark = BitmapFactory.decodeResource(getResources(), resId);
        // Repaints the whole cover, which also wipes out any scratching done so far.
        if (cover != null) {
            drawCover();
        }
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects zero sizes, so a view collapsed to 0 keeps its old cover.
        if (w > 0 && h > 0) {
            // A new size makes a fresh, uncleared cover, so a resize after scratching starts the
            // card over.
            cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(cover);
            drawCover();
        }
    }

    private void drawCover() {
        coverCanvas.drawColor(COVER_COLOR);
        if (watermark != null) {
            // Centres the watermark: a 400 px wide cover with a 100 px watermark puts its left
            // edge at (400 - 100) / 2 = 150.
            coverCanvas.drawBitmap(watermark, (cover.getWidth() - watermark.getWidth()) / 2f,
                    (cover.getHeight() - watermark.getHeight()) / 2f, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After erasure the cover is no longer drawn, so whatever lies under this view shows
        // through in full.
        if (cover != null && !erased) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cover == null || erased) {
            // Returning false lets the touch go to the views below instead of being consumed.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new finger press starts a fresh path, so separate strokes are not joined by
                // a line.
                erasePath.reset();
                erasePath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                erasePath.lineTo(event.getX(), event.getY());
                // The whole path so far is redrawn on each move; redrawing cleared pixels with
                // CLEAR changes nothing, so the repeat does no harm.
                coverCanvas.drawPath(erasePath, erasePaint);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                coverCanvas.drawPath(erasePath, erasePaint);
                // The share is measured only when the finger lifts, not during the stroke.
                checkErased();
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Samples the cover on a grid and counts the cleared points.
     */
    private void checkErased() {
        // Roughly 50 samples along the shorter side: a 600x400 cover gives step 400/50 = 8, so 75
        // x 50 = 3750 points. Sides under 50 px give step 1, so every pixel is checked.
        int step = Math.max(1, Math.min(cover.getWidth(), cover.getHeight()) / 50);
        int total = 0;
        int clear = 0;
        for (int x = 0; x < cover.getWidth(); x += step) {
            for (int y = 0; y < cover.getHeight(); y += step) {
                total++;
                if (Color.alpha(cover.getPixel(x, y)) == 0) {
                    clear++;
                }
            }
        }
        // Integer percent, rounded down: 2700 clear of 3750 gives 72, which meets the default 70
        // and marks the card erased.
        int percent = total == 0 ? 0 : clear * 100 / total;
        if (listener != null) {
            listener.onProgress(percent);
        }
        if (percent >= maxPercent) {
            erased = true;
            if (listener != null) {
                // onErased follows onProgress of the same measurement and is called at most once,
                // since erased then blocks all further touches.
                listener.onErased(this);
            }
        }
    }

    public interface EraseStatusListener {
        void onProgress(int percent);

        void onErased(View view);
    }
}
