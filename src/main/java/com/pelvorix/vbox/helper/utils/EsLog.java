/*
 * Each level method checks OPEN_LOG before formatting, so with logging off only the flag test and
 * the varargs array remain.
 */
package com.pelvorix.vbox.helper.utils;

import android.util.Log;

/**
 * Log wrapper. Messages with arguments are formatted with String.format; nothing is written
 * while OPEN_LOG is false.
 */
public class EsLog {
    public static boolean OPEN_LOG = true;

    private static String format(String msg, Object... args) {
        // No arguments means no formatting, so a lone percent sign logs as is; a null message logs
        // as null.
        if (args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            // Example: formatting "x=%d" with the argument "a" throws, so the line logged is x=%d
            // [a].
            return msg + " " + java.util.Arrays.toString(args);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (OPEN_LOG) Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        if (OPEN_LOG) Log.i(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        if (OPEN_LOG) Log.w(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        if (OPEN_LOG) Log.e(tag, format(msg, args));
    }

    public static void printStackTrace(String msg) {
        // The Throwable only carries the current stack into the log; nothing is thrown.
        if (OPEN_LOG) Log.e("EsLog", msg, new Throwable(msg));
    }
}
