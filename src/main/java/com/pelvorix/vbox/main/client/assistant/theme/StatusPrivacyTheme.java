/*
 * Darkens the status privacy screen in one pass over the decor tree, after setting the status bar
 * colour. Texts get the theme text colour and images are kept. The view whose id matches
 * action_bar gets the group background, and every other view turns transparent before the content
 * background is applied.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

public class StatusPrivacyTheme extends BaseThemer {

    private String logTag = "WAStatusPrivacyActivity";

    public StatusPrivacyTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyStatusPrivacyTheme(activity);
    }

    private void applyStatusPrivacyTheme(Activity activity) {

        Resources resources = activity.getResources();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }

        // Resolved once before the loop so each view is compared against a plain int.
        int actionBar = findIdByName(activity, "action_bar");

        if (activity.getWindow().getDecorView() == null) return;

        for (View view : ThemeUtils.getAllChildViews(activity.getWindow().getDecorView())) {
            if (view instanceof TextView) {
                applyTextColor((TextView) view);
            } else if (view instanceof ImageView) {
                // skip
            } else if (view.getId() == actionBar) {
                // This test comes after the TextView and ImageView checks, so it only matches a
                // view that is neither; the cast expects a ViewGroup.
                applyGroupBackground((ViewGroup) view);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        applyContentBackground(activity);
    }
}
