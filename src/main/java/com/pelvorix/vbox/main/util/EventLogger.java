/*
 * Keeps one-time flags in a private store named "event_logger". It reads the process's Application
 * at each access and falls back to the context saved by init. A key counts as marked once set to
 * true, and nothing here ever resets it.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.vbox.helper.utils.EsLog;

import cynotra.android.app.ActivityThread;

/**
 * Persistent record of one-time events (guides shown, first launches): mark writes a flag,
 * isMarked reads it.
 */
public class EventLogger {
    private static final String PREFS_NAME = "event_logger";

    /**
     * The application context, used only when ActivityThread reports no Application.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        // The process's Application, which is also what init is given; before init it is the
        // only one.
        Context context = ActivityThread.currentApplication.call();
        return (context != null ? context : sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void mark(String key) {
        // apply writes to disk in the background, but isMarked sees the new value at once in the
        // same process.
        prefs().edit().putBoolean(key, true).apply();
    }

    public static boolean isMarked(String key) {
        // A key that was never marked reads as false.
        return prefs().getBoolean(key, false);
    }

    /**
     * A plain log line, not a flag.
     */
    public static void log(int level, String msg) {
        // The level is only a text prefix; every line is written at info level whatever its value.
        EsLog.i("EventLogger", level + " " + msg);
    }
}
