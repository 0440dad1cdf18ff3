/*
 * Builds a short toast from a custom layout at construction, and show displays it. The same Toast
 * object is reused on every show.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;

/**
 * A toast in the middle of the screen, drawn from a layout whose toast_message view gets the
 * text.
 */
public class ToastHelper {
    private final Toast toast;

    public ToastHelper(Context context, int layoutRes, String text) {
        // No parent is given, so the root's layout parameters are not applied. The layout must
        // contain toast_message, or the next line throws NullPointerException.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        ((TextView) view.findViewById(R.id.toast_message)).setText(text);
        // The application context keeps the toast from holding on to the caller's Activity.
        toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        // Centred, with no x or y offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void show() {
        toast.show();
    }
}
