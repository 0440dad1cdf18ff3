/*
 * Shows the rate layout, starts the star animation 300 ms after creation, and closes itself after
 * SHOW_MS (4000 ms).
 */
package com.pelvorix.vbox.main.rate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.pelvorix.vbox.main.R;

/**
 * Shows the rate tip as its own screen when drawing over other apps is not allowed, for as long
 * as the overlay would stay (4 s).
 */
public class FixShowRateWindowActivity extends Activity {
    private static final long SHOW_MS = 4000L;
    /**
     * Created on the main thread, so it posts to the main looper; it is used only for the finish
     * timer.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_rate_windows);
        final GplayRatingStar star = findViewById(R.id.star);
        // Posted on the star view, so the animation starts after a short delay.
        star.postDelayed(new Runnable() {
            @Override
            public void run() {
                star.startAnimation();
            }
        }, 300L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_MS);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending finish so it does not run on an activity that is already destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
