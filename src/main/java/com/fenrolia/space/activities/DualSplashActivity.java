/*
 * Keeps the launcher open just long enough for the start-up gate to run, with a fallback timer
 * that opens the main screen by itself. The activity publishes itself through a static field so
 * that other code can reach it. When the activity is destroyed it clears that field and the
 * pending timer.
 */
package com.fenrolia.space.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.fenrolia.space.init.AdsController;
import com.fenrolia.space.init.DualSDK;

/**
 * The launcher: runs the start-up ad gate, which hands over to the main splash when the ad ends
 * or fails. With ads bought off the gate shows no ad, and an ad SDK that never reports ready
 * gives no callback, so the hand-over then happens here (at once, or after the gate's 10 s).
 */
public class DualSplashActivity extends Activity {
    private static final long GATE_TIMEOUT_MS = 10 * 1000;
    /**
     * Points at the most recent instance only, and onDestroy clears it only while it still points
     * at the instance being destroyed, so a newer splash is not lost.
     */
    private static DualSplashActivity splashAppActivity;

    private final Handler handler = new Handler();
    private final Runnable showMain = new Runnable() {
        @Override
        public void run() {
            // Once the activity is finishing, the hand-over is skipped, so a timer that fires late
            // opens nothing.
            if (!isFinishing()) {
                DualSDK.showMainAct(DualSplashActivity.this);
            }
        }
    };

    public static DualSplashActivity getSplashAppActivity() {
        return splashAppActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashAppActivity = this;
        DualSDK.start(this);
        if (AdsController.isBuy(this)) {
            handler.post(showMain);
        } else {
            handler.postDelayed(showMain, GATE_TIMEOUT_MS);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a fallback that is still pending so it cannot run after the activity is gone.
        handler.removeCallbacks(showMain);
        if (splashAppActivity == this) {
            splashAppActivity = null;
        }
        super.onDestroy();
    }
}
