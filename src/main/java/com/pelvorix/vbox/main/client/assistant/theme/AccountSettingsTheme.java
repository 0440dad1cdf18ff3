/*
 * Tints the account settings screen's row icons once the base themer has run. applyTheme first
 * calls the superclass. It then picks one tint from AssistantSettings.themeMode and passes it,
 * with a fixed list of icon resource names, to the inherited tint helpers.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.graphics.Color;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsTheme extends ViewThemer {

    public AccountSettingsTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyAccountSettingsTheme(activity);
    }


    private void applyAccountSettingsTheme(Activity activity) {

        List<String> imageNames = new ArrayList<>();
        imageNames.add("settings_account_info_icon");
        imageNames.add("settings_chat_icon");
        imageNames.add("settings_notifications_icon");
        imageNames.add("settings_data_usage_icon");
        imageNames.add("settings_help_icon");
        imageNames.add("settings_tell_a_friend_icon");

        // Gray is the fallback for any mode other than "gold" or "color". So "day", "night" or an
        // unknown string all tint gray, while "color" uses opaque white.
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
