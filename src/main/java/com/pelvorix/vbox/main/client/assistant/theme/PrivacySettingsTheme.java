/*
 * Tints the privacy settings screen. applyTheme runs the superclass theme, then tints six named
 * preference icons and the shared row icon with one colour derived from
 * AssistantSettings.themeMode.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.graphics.Color;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivacySettingsTheme extends ViewThemer {

    public PrivacySettingsTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyPrivacySettingsTheme(activity);
    }

    private void applyPrivacySettingsTheme(Activity activity) {

        // Icons are passed by resource name, and all of them get the same colour.
        List<String> imageNames = new ArrayList<>();
        imageNames.add("privacy_preference_icon");
        imageNames.add("security_preference_icon");
        imageNames.add("two_step_verification_preference_icon");
        imageNames.add("change_number_preference_icon");
        imageNames.add("request_account_info_preference_icon");
        imageNames.add("delete_account_preference_icon");

        // Mode to colour: "gold" gives gold, "color" gives opaque white, and any other value,
        // including "day" and "night", gives gray.
        int themeColor = ThemeUtils.GRAY_TEXT;
        if (AssistantSettings.themeMode.equals("gold")) {
            themeColor = ThemeUtils.GOLD;
        } else if (AssistantSettings.themeMode.equals("color")) {
            themeColor = Color.parseColor("#FFFFFF");
        }

        tintImagesByColor(activity, imageNames, themeColor);

        tintImageByName(activity, "settings_row_icon", themeColor);
    }
}
