/*
 * A singleton tied to the current Application. Typed getters and setters pass through
 * PreferenceStore's putValue and getValue. String sets are handled here directly, through a fresh
 * SharedPreferences lookup. getSavedTime stores its value on the first read and returns that
 * stored value on later calls.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import cynotra.android.app.ActivityThread;

/**
 * The app's one global preference store (the file named AppPreferenceKeys.GLOBAL_CONFIG).
 * Writes commit at once, so every instance and every later start sees them.
 */
public class PreferenceHelper extends PreferenceStore {
    private static PreferenceHelper instance;

    /**
     * Compared by reference in getInstance to tell whether the Application has changed.
     */
    private final Context context;

    protected PreferenceHelper(Context context) {
        super(context, AppPreferenceKeys.GLOBAL_CONFIG);
        this.context = context;
    }

    /**
     * One store per Application. The Application is looked up before the lock is taken, so a
     * caller never holds this lock while the Application is still being made.
     */
    public static PreferenceHelper getInstance() {
        Context app = ActivityThread.currentApplication.call();
        synchronized (PreferenceHelper.class) {
            // A different Application object replaces the instance, so an instance never outlives
            // the Application it was built for.
            if (instance == null || instance.context != app) {
                instance = new PreferenceHelper(app);
            }
            return instance;
        }
    }

    /**
     * Looked up on every call, not through the singleton's context.
     */
    public static SharedPreferences getPreferences() {
        return ActivityThread.currentApplication.call()
                .getSharedPreferences(AppPreferenceKeys.GLOBAL_CONFIG, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        putValue(key, value);
    }

    public void putBoolean(String key, boolean value) {
        putValue(key, value);
    }

    public void putInt(String key, int value) {
        putValue(key, value);
    }

    public void putLong(String key, long value) {
        putValue(key, value);
    }

    public void putString(String key, String value) {
        putValue(key, value);
    }

    public void putStringSet(String key, Set<String> value) {
        // The value is copied into a new HashSet, so later changes to the caller's set do not
        // reach the store. commit writes before returning.
        getPreferences().edit().putStringSet(key, new HashSet<String>(value)).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        // The boxed default sets the type that getValue is expected to return; the cast unboxes
        // it.
        return (Boolean) getValue(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return (Integer) getValue(key, defValue);
    }

    /**
     * A missing key reads as 0.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public long getLong(String key, long defValue) {
        return (Long) getValue(key, defValue);
    }

    public String getString(String key, String defValue) {
        return (String) getValue(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public Set<String> getStringSet(String key) {
        // A missing key gives a new empty set, never null. A set returned from SharedPreferences
        // must not be modified in place.
        return getPreferences().getStringSet(key, new HashSet<String>());
    }

    /**
     * When the app was first used (saved on the first call).
     */
    public long getSavedTime() {
        long time = getLong(AppPreferenceKeys.HOME_FIRST_LAUNCH_TIME, 0L);
        // Zero means the time was never saved. The first call stores the current time, and every
        // later call returns that same value.
        if (time == 0L) {
            time = System.currentTimeMillis();
            putLong(AppPreferenceKeys.HOME_FIRST_LAUNCH_TIME, time);
        }
        return time;
    }
}
