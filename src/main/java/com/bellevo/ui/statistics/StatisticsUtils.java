/*
 * Keeps each event's last report time, in milliseconds, in the Event_DB SharedPreferences file and
 * decides whether a given interval has passed since then.
 */
package com.bellevo.ui.statistics;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticsUtils {
    public static final String EVENT_DB = "Event_DB";
    /**
     * 86,400,000 ms, one day.
     */
    public static final long DAILY_DURATION = 24 * 60 * 60 * 1000;

    /**
     * @param time    time duration since last time
     */
    public static boolean isEventTimeout(Context context, String eventId, long time) {
        long lastTime = getEventLastTime(context, eventId);
        // A stored 0 means never recorded and always counts as timed out. Otherwise, a last time
        // of 1,000 and a current time of 90,000,000 give 89,999,000 > 86,400,000, so the result is
        // true.
        return (System.currentTimeMillis() - lastTime) > time || lastTime == 0;
    }

    public static long getEventLastTime(Context context, String eventId) {
        long data = 0;
        SharedPreferences pref = context.getSharedPreferences(EVENT_DB, Context.MODE_PRIVATE);
        try {
            // getLong throws if the key holds a String, so the fallback parses it. If that also
            // fails the result stays 0, which is read as never recorded.
            data = pref.getLong(eventId, 0);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                data = Long.parseLong(pref.getString(eventId, String.valueOf(0)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return data;
    }

    public static void setEventLastTime(Context context, String eventId, long time) {
        SharedPreferences pref = context.getSharedPreferences(EVENT_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(eventId, time);
        // commit blocks until the write finishes; its success result is ignored.
        editor.commit();
    }

    public static void setEventLastTime(Context context, String eventId) {
        setEventLastTime(context, eventId, System.currentTimeMillis());
    }


    public static boolean isEventTimeOutDaily(Context context, String eventId) {
        return isEventTimeout(context, eventId, DAILY_DURATION);
    }

}
