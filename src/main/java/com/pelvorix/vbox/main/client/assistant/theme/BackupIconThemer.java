/*
 * Tints the image views with the ids last_backup_icon and gdrive_icon after the inherited
 * whole-screen pass. They are gray by default and gold in gold mode.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This theme patch module tints the backup icons
 */

public class BackupIconThemer extends ViewThemer {

    public BackupIconThemer(ThemeHost host,  Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        // Runs the inherited passes first, so the icon tint set below is the last colour applied
        // to these views.
        super.applyTheme();

        int color = ThemeUtils.GRAY_TEXT;
        List<String> list = new ArrayList<>();
        list.add("last_backup_icon");
        list.add("gdrive_icon");

        if (AssistantSettings.themeMode.equals("gold"))
            color = ThemeUtils.GOLD;

        tintImagesById(activity, list, color);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
