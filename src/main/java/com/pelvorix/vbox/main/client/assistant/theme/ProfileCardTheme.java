/*
 * Tints the profile screen's card icons and settings row icons with the mode colour, and recolours
 * the change-photo button. All of this happens during applyTheme, after the superclass has run.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.graphics.Color;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileCardTheme extends ViewThemer {

    public ProfileCardTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyProfileCardTheme(activity);
    }

    private void applyProfileCardTheme(Activity activity) {

        List<String> imageNames = new ArrayList<>();
        imageNames.add("name_card_icon");
        imageNames.add("name_card_edit_icon");
        imageNames.add("status_card_icon");
        imageNames.add("status_card_edit_icon");
        imageNames.add("phone_card_icon");

        // Gold for "gold", white for "color", otherwise gray.
        int themeColor = ThemeUtils.GRAY_TEXT;
        if (AssistantSettings.themeMode.equals("gold")) {
            themeColor = ThemeUtils.GOLD;
        } else if (AssistantSettings.themeMode.equals("color")) {
            themeColor = Color.parseColor("#FFFFFF");
        }

        tintImagesByColor(activity, imageNames, themeColor);

        // The button is tinted twice by two different inherited helpers: first white from a hex
        // string, then the dark background colour. Swapping the two calls changes which one runs
        // last.
        tintImageByHex(activity, "change_photo_btn", "#FFFFFFFF");
        tintImage(activity, "change_photo_btn", ThemeUtils.DARK_BACKGROUND);

        List<String> rowImageNames = new ArrayList<>();
        rowImageNames.add("profile_settings_row_icon");
        rowImageNames.add("profile_settings_row_secondary_icon");

        // Row icons go through tintImagesById rather than tintImagesByColor, but with the same
        // colour.
        tintImagesById(activity, rowImageNames, themeColor);

    }
}
