/*
 * A shared instance that shows the engine-changed message as a plain text toast.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;

/**
 * The toast the engine's UI callback shows when the clone space changed.
 */
public class ToastHelper2 {
    private static final ToastHelper2 INSTANCE = new ToastHelper2();

    public static ToastHelper2 getInstance() {
        return INSTANCE;
    }

    public void showToast(Context context, int duration) {
        // duration is passed straight to makeText, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG. The application context avoids holding the caller.
        Toast.makeText(context.getApplicationContext(), R.string.toast_engine_changed, duration).show();
    }
}
