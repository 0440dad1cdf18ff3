package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

/**
 * Styles the system UI.
 */

public class ThemedDecorStyler extends ViewThemer {

    public ThemedDecorStyler(ThemeHost themeHost, Activity activity) {
        super(themeHost, activity);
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

        View container = context.getWindow().getDecorView();

        // Icons default to grey. "gold" and "color" modes override this with gold and white.
        int iconColor = ThemeUtils.GRAY_TEXT;

        if (AssistantSettings.themeMode.equals("gold")) {
            iconColor = ThemeUtils.GOLD;
        } else if (AssistantSettings.themeMode.equals("color")) {
            iconColor = Color.parseColor("#FFFFFF");
        }

        // The walk covers every view under the decor view, so system and app views alike are
        // recoloured.
        if (container != null) {
            for (View child : ThemeUtils.getAllChildViews(container)) {
                if (child instanceof ImageView) {
                    ColorHelper.tint((ImageView) child, iconColor);
                } else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    // Hints are forced to white, and applyTextColor then sets the main text
                    // colour.
                    textView.setHintTextColor(ThemeUtils.WHITE);
                    applyTextColor(textView);
                }
            }
        }
    }

}
