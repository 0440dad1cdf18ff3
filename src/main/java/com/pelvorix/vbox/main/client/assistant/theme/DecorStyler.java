package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

/**
 * Styles the system UI.
 */

public class DecorStyler extends ViewThemer {

    public DecorStyler(ThemeHost themeManager, Activity activity) {
        super(themeManager, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        applyDarkModeFix(activity);
    }

    /**
     * Applies all the over-rides to force a dark mode item.
     * @param context The host activity.
     */
    private void applyDarkModeFix(Activity context) {

        // The whole decor tree is walked, including system views.
        View container = context.getWindow().getDecorView();

        if (container != null) {
            for (View child : ThemeUtils.getAllChildViews(container)) {
                if (child instanceof ImageView) {
                    // All icons are tinted grey regardless of the theme mode.
                    ColorHelper.tint((ImageView) child,ThemeUtils.GRAY_TEXT);
                }
                else if (child instanceof TextView) {
                    TextView tv = ((TextView) child);
                    // Hints are forced to white before applyTextColor sets the main text colour.
                    tv.setHintTextColor(ThemeUtils.WHITE);
                    applyTextColor(tv);
                }
            }
        }

    }
}
