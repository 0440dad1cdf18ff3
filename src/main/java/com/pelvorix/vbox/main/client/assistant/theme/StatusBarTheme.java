/*
 * Sets the window's status bar to the dark background colour after the superclass theme, and does
 * nothing else.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

public class StatusBarTheme extends BaseThemer {

    public StatusBarTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyStatusBarTheme(activity);
    }

    private void applyStatusBarTheme(Activity activity) {

        // Window.setStatusBarColor needs API 21, so older devices skip this step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }
    }
}
