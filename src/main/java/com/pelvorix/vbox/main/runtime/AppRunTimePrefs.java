/*
 * Static wrapper over one private SharedPreferences file that persists the running-time state used
 * by ServerClock. It stores the last system elapsed reading, the accumulated app time and a
 * one-time seed value, plus a start time and position tag for each caller-chosen key. init must
 * run before any getter or setter, because every accessor uses the shared prefs field.
 */
package com.pelvorix.vbox.main.runtime;

import android.content.Context;
import android.content.SharedPreferences;

public class AppRunTimePrefs {

    /**
     * Default for entries that have never been written. It is negative, so it stays apart from the
     * zero or positive values that ServerClock stores.
     */
    public static final long UNSET_TIME = -11;

    /**
     * Stays null until init assigns it; any accessor called before that throws a
     * NullPointerException.
     */
    private static SharedPreferences prefs;
    private static final String STRATEGY_PREFS_NAME = "time_strategy";

    /**
     * 上次记录的系统开机到当时的时间
     */
    private static final String LAST_SYS_ELAPSED_KEY = "art_last_sys_elap_time";

    /**
     * app累计运行时间，以及之前记录的app运行时间
     */
    private static final String APP_USED_TIME_KEY = "art_app_used_time";
    private static final String OLD_APP_USED_TIME_KEY = "art_old_app_used_time";
    public static final String START_TAG = "art_start";
    public static final String APPEND_TAG = "art_append";

    public static void init(Context context) {
        // Uses the application context, so the preferences object holds no reference to a
        // short-lived Activity.
        prefs = context.getApplicationContext().getSharedPreferences(STRATEGY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    // 上次开机时间
    public static void setLastSysElapsedTime(long time) {
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a read made straight afterwards already sees the new value.
        prefs.edit().putLong(LAST_SYS_ELAPSED_KEY, time).apply();
    }

    public static long getLastSysElapsedTime() {
        return prefs.getLong(LAST_SYS_ELAPSED_KEY, 0);
    }

    // app开机时间
    public static void setAppUsedTime(long time) {
        prefs.edit().putLong(APP_USED_TIME_KEY, time).apply();
    }

    public static long getAppUsedTime() {
        return prefs.getLong(APP_USED_TIME_KEY, 0);
    }

    // 上次app开机时间
    public static long getOldAppUsedTime() {
        // Defaults to UNSET_TIME rather than 0, which lets ServerClock.recordOldUsedTime tell
        // "never seeded" apart from a stored 0.
        return prefs.getLong(OLD_APP_USED_TIME_KEY, UNSET_TIME);
    }

    public static void setOldAppUsedTime(long time) {
        prefs.edit().putLong(OLD_APP_USED_TIME_KEY, time).apply();
    }

    // key的起始时间
    public static void putTime(String key, long time) {
        prefs.edit().putLong(key, time).apply();
    }

    public static long getTime(String key) {
        // A key that was never put reads as UNSET_TIME. registerKey relies on this to write a
        // start value only once across restarts.
        return prefs.getLong(key, UNSET_TIME);
    }

    // 记录key的起始时间的位置，便于相关计算
    public static void putPos(String key, String pos) {
        // The "pos_" prefix keeps the tag in its own entry beside the key's time in the same file.
        // An unset tag reads as an empty string.
        prefs.edit().putString("pos_" + key, pos).apply();
    }

    public static String getPos(String key) {
        return prefs.getString("pos_" + key, "");
    }

}
