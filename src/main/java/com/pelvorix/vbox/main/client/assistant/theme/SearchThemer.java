/*
 * Recolors every TextView under the view named "main_layout" one second after the theme is
 * applied. applyTheme runs the inherited ViewThemer work and then posts refreshTask on handler
 * with a 1000 ms delay. onDestroy removes any pending run.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

public class SearchThemer extends ViewThemer {
    public SearchThemer(ThemeHost activityHost, Activity activity) {
        super(activityHost, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // Each applyTheme call queues one more delayed run.
        handler.postDelayed(refreshTask, 1000L);
    }

    private Runnable refreshTask =
            new Runnable() {
                @Override
                public void run() {
                    tintTextViews(activity);
                }
            };

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs this
     * object, and refreshTask runs on that thread.
     */
    private Handler handler = new Handler();

    private void tintTextViews(Activity activity) {
        View mainLayout = activity.findViewById(findIdByName(activity, "main_layout"));
        // If the layout is still missing when the delay ends, nothing is recolored and no retry is
        // scheduled.
        if (mainLayout != null) {
            List<View> views = ThemeUtils.getAllChildViews(mainLayout);
            for (View v : views) {
                if (v instanceof TextView) {
                    applyTextColor((TextView) v);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a pending run could fire after the activity is destroyed and touch its
        // views.
        handler.removeCallbacks(refreshTask);
    }
}
