package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.vbox.helper.utils.EsLog;

import cynotra.android.app.ActivityThread;

/**
 * Persistent record of one-time events (guides shown, first launches). Every writer
 * (mark/record/log/logEvent/setFlag/markLogged/markShown) and every reader
 * (isMarked/isRecorded/hasRecorded/isLogged/isFlagSet/hasFlag/hasLogged/isEnabled/isShown)
 * uses the same store, so a flag written under one name is seen under any other.
 */
public class EventLogger {
    private static final String PREFS_NAME = "event_logger";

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
        prefs().edit().putBoolean(key, true).apply();
    }

    public static boolean isMarked(String key) {
        return prefs().getBoolean(key, false);
    }

    /**
     * A plain log line, not a flag.
     */
    public static void log(int level, String msg) {
        EsLog.i("EventLogger", level + " " + msg);
    }

    public static void record(String key) { mark(key); }

    public static void log(String key) { mark(key); }

    public static void logEvent(String key) { mark(key); }

    public static void setFlag(String key) { mark(key); }

    public static void markLogged(String key) { mark(key); }

    public static void markShown(String key) { mark(key); }

    public static boolean isRecorded(String key) { return isMarked(key); }

    public static boolean hasRecorded(String key) { return isMarked(key); }

    public static boolean isLogged(String key) { return isMarked(key); }

    public static boolean isFlagSet(String key) { return isMarked(key); }

    public static boolean hasFlag(String key) { return isMarked(key); }

    public static boolean hasLogged(String key) { return isMarked(key); }

    public static boolean isEnabled(String key) { return isMarked(key); }

    public static boolean isShown(String key) { return isMarked(key); }
}
