/*
 * Lazily created singleton that owns one HandlerThread. Every posted Runnable runs on that thread
 * in posting order, one at a time.
 */
package com.pelvorix.vbox.main.async;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread with a queue, for work that must not run on the main thread.
 */
public class WorkHandler {
    private static WorkHandler instance;

    private final Handler handler;

    private WorkHandler() {
        HandlerThread thread = new HandlerThread("WorkHandler");
        // getLooper needs the thread started and waits until its looper exists. The thread is
        // never quit, so it lasts as long as the process.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized WorkHandler getInstance() {
        if (instance == null) {
            instance = new WorkHandler();
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
