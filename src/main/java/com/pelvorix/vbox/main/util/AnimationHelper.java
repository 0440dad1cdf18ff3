/*
 * Plays an AnimationDrawable for a set number of loops, then stops it on its first frame. The run
 * length is the sum of the frame durations times the loop count. A Handler on the main looper
 * schedules the stop.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays a frame animation (an animation-list drawable) on an image a given number of times.
 */
public class AnimationHelper {
    private static final AnimationHelper INSTANCE = new AnimationHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AnimationHelper getInstance() {
        return INSTANCE;
    }

    public void playFrameAnimation(Context context, int animationRes, int times, ImageView view) {
        // The resource must be an animation-list; any other drawable makes this cast throw
        // ClassCastException.
        final AnimationDrawable animation = (AnimationDrawable) context.getResources().getDrawable(animationRes);
        view.setImageDrawable(animation);
        // The length of one loop in ms. Frames of 100, 100 and 200 give 400.
        long loop = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            loop += animation.getDuration(i);
        }
        animation.start();
        // The stop fires after loop * times: 400 ms × 3 loops = 1200 ms. Selecting frame 0 leaves
        // the image on its first frame, not on the frame where playback stopped. With times 0 the
        // stop is posted with no delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.stop();
                animation.selectDrawable(0);
            }
        }, loop * times);
    }
}
