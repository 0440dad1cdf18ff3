/*
 * Keeps the 50 most recent events, each prefixed with its time in ms, in a shared deque. It also
 * sends each event to EsLog. reportCrash writes the whole trail in one error line.
 */
package com.pelvorix.vbox.main.util;

import android.util.Log;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Breadcrumbs: the last events recorded, logged with a crash report. The report goes to the
 * device's log whatever EsLog.OPEN_LOG says.
 */
public class TraceHelper {
    private static final String TAG = "TraceHelper";
    private static final int MAX_EVENTS = 50;
    /**
     * Shared by all threads, and only read or written while holding its own lock.
     */
    private static final Deque<String> events = new ArrayDeque<String>();

    public static void recordEvent(String event) {
        synchronized (events) {
            // When the deque is full, the oldest entry is dropped before the new one is added. The
            // 51st event pushes out the first.
            if (events.size() == MAX_EVENTS) {
                events.removeFirst();
            }
            events.addLast(System.currentTimeMillis() + " " + event);
        }
        // Logged outside the lock, so a slow log call does not block other recorders.
        EsLog.d(TAG, event);
    }

    public static void reportCrash(String detail) {
        synchronized (events) {
            // Joined under the lock, so no thread can change the deque during the join; events
            // print oldest first.
            Log.e(TAG, "crash: " + detail + "\nrecent events:\n" + String.join("\n", events));
        }
    }
}
