/*
 * Writes database messages to the Android log at error level.
 */
package com.pelvorix.vbox.main.db.log;

import android.util.Log;

public class DbLogger {
    private static final String TAG = "DbLogger";

    public static void log(String msg) {
        Log.e(TAG, msg);
    }
}
