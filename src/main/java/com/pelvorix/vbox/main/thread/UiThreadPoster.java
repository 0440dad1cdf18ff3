/*
 * A lazily created singleton that hands runnables to a Handler on the main looper.
 */
package com.pelvorix.vbox.main.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class UiThreadPoster {
    private static UiThreadPoster instance;

    /**
     * The handler is bound to the main looper when the singleton is built. Runnables run on the UI
     * thread in posting order, whatever thread calls post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UiThreadPoster getInstance() {
        if (instance == null) {
            instance = new UiThreadPoster();
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
