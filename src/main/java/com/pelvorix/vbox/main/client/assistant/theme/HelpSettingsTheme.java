/*
 * Tints the help settings screen's four preference icons and its row icon with one colour chosen
 * from AssistantSettings.themeMode, after applyTheme has run the superclass theme.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.graphics.Color;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpSettingsTheme extends ViewThemer {

    public HelpSettingsTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyHelpSettingsTheme(activity);
    }


    private void applyHelpSettingsTheme(Activity activity) {

        List<String> imageNames = new ArrayList<>();
        imageNames.add("faq_preference_icon");
        imageNames.add("contact_us_preference_icon");
        imageNames.add("terms_and_privacy_preference_icon");
        imageNames.add("about_preference_icon");

        // Gold for "gold", white for "color", gray for every other mode value.
        int themeColor = ThemeUtils.GRAY_TEXT;
        if (AssistantSettings.themeMode.equals("gold")) {
            themeColor = ThemeUtils.GOLD;
        } else if (AssistantSettings.themeMode.equals("color")) {
            themeColor = Color.parseColor("#FFFFFF");
        }

        tintImagesByColor(activity, imageNames, themeColor);

        // The generic row icon gets the same colour so that it matches the named preference icons.
        tintImageByName(activity, "settings_row_icon", themeColor);
    }
}
