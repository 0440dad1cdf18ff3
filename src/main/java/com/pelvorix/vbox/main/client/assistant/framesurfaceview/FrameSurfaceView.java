/*
 * Runs a frame animation on a thread of its own. start spawns a named thread that calls play. play
 * loops over the resource ids, sleeping a fixed time per frame, and draws each frame by locking
 * the surface canvas, clearing it and scaling a freshly decoded bitmap to fill it. The volatile
 * running flag is the only link between the UI thread and the drawing thread: destroy clears it
 * and interrupts the sleep. Both callback methods run on the drawing thread.
 */
package com.pelvorix.vbox.main.client.assistant.framesurfaceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a frame animation on a transparent surface from a drawing thread. Each run plays the
 * frames once plus repeatTimes more, spread over duration ms; the callback hears the start and the
 * end. A surface that cannot be drawn on yet skips the drawing, not the timing.
 */
public class FrameSurfaceView extends SurfaceView {
    /**
     * The drawing thread reads this list for every frame.
     */
    private List<Integer> bitmapIds = new ArrayList<>();
    private int duration = 1000;
    private int repeatTimes;
    private AnimationCallBack callBack;
    /**
     * The field is volatile, so a clear made by destroy on another thread is seen by the loop
     * checks.
     */
    private volatile boolean running;
    private Thread drawThread;

    public FrameSurfaceView(Context context) {
        this(context, null);
    }

    public FrameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drawing on top with a translucent format lets the cleared pixels show the views beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void setBitmapIds(List<Integer> bitmapIds) {
        this.bitmapIds = bitmapIds;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public void setAnimationCallBack(AnimationCallBack callBack) {
        this.callBack = callBack;
    }

    public void start() {
        // A second start during a run is ignored, and so is a null or empty id list.
        if (running || bitmapIds == null || bitmapIds.isEmpty()) {
            return;
        }
        running = true;
        drawThread = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "FrameSurfaceView");
        drawThread.start();
    }

    private void play() {
        if (callBack != null) {
            callBack.onStart();
        }
        // Integer division: 1000 ms over 3 frames gives 333 ms each, so a round takes 999 ms; each
        // frame gets at least 1 ms, even when duration is below the frame count.
        long frameTime = Math.max(1, duration / bitmapIds.size());
        // With repeatTimes 2 there are three rounds, and the loop also ends at the first frame
        // boundary after running turns false.
        for (int round = 0; round <= repeatTimes && running; round++) {
            for (int i = 0; i < bitmapIds.size() && running; i++) {
                drawFrame(bitmapIds.get(i));
                try {
                    Thread.sleep(frameTime);
                } catch (InterruptedException e) {
                    // An interrupt from destroy ends the loops at their next check.
                    running = false;
                }
            }
        }
        // Clearing the flag here lets start run again once this run is over, and onFinish follows
        // whether the run completed or was stopped.
        running = false;
        if (callBack != null) {
            callBack.onFinish();
        }
    }

    private void drawFrame(int resId) {
        SurfaceHolder holder = getHolder();
        // lockCanvas is tried only on a valid surface; otherwise this frame's drawing is skipped,
        // but its sleep still happens.
        Canvas canvas = holder.getSurface() != null && holder.getSurface().isValid() ? holder.lockCanvas() : null;
        if (canvas == null) {
            return;
        }
        try {
            // The canvas is cleared to fully transparent, so the previous frame does not show
            // through.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            if (bitmap != null) {
                // A null source rect draws the whole bitmap, stretched to the canvas without
                // keeping its aspect ratio.
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                // Recycling right after drawing means only one frame bitmap is held at a time.
                bitmap.recycle();
            }
        } finally {
            // Posting in finally releases the canvas lock even if drawing throws.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Stops the animation; the callback still hears the end.
     */
    public void destroy() {
        running = false;
        // A destroy before any start has no thread to interrupt and only clears the flag.
        if (drawThread != null) {
            drawThread.interrupt();
        }
    }

    public interface AnimationCallBack {
        void onStart();

        void onFinish();
    }
}
