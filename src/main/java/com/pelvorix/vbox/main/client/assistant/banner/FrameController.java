/*
 * Cycles an ImageView through resource ids on the main looper. start posts a runnable that shows
 * the current frame, advances the index and posts itself again after frameDuration ms. stop clears
 * the running flag and removes any pending post. The runnable checks the flag on every tick, so no
 * frame is shown after stop.
 */
package com.pelvorix.vbox.main.client.assistant.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Shows the frames in an ImageView one after another, over and over, until stop().
 */
public class FrameController {
    private final ImageView imageView;
    private final int[] frames;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between frames; a change applies from the next post.
     */
    private int frameDuration = 100;
    private int index;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            imageView.setImageResource(frames[index]);
            // The index wraps around; with two frames it goes 0, 1, 0, 1.
            index = (index + 1) % frames.length;
            handler.postDelayed(this, frameDuration);
        }
    };

    public FrameController(Context context, ImageView imageView, int[] frames) {
        this.imageView = imageView;
        this.frames = frames;
    }

    public void setFrameDuration(int frameDuration) {
        this.frameDuration = frameDuration;
    }

    public void start() {
        // A second start while running is ignored, and null or empty frames never start.
        if (running || frames == null || frames.length == 0) {
            return;
        }
        running = true;
        // Every start begins again at the first frame.
        index = 0;
        handler.post(nextFrame);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }
}
