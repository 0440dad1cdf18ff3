/*
 * Themes the chat settings screen. On each resume it shows a long, centred toast with a tip string
 * read through the context returned by ProcessManager. applyTheme tints three preference icons
 * plus the row icon with the mode's colour, except in "day" mode, where it stops after the
 * superclass theme.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Toast;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;
import com.pelvorix.vbox.main.R;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingsTheme extends ViewThemer {

    public ChatSettingsTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The tip string comes from the ProcessManager context rather than from the activity's own
        // resources.
        Context whatsAppContext = ProcessManager.get().getContext();
        String themeTips = whatsAppContext.getString(R.string.themetips);

        Toast toast = Toast.makeText(activity,themeTips,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
    @Override
    public void applyTheme() {
        super.applyTheme();
        // In "day" mode the icons keep their default colours and only the superclass work runs.
        if (AssistantSettings.themeMode.equals("day")) return;
        applyChatSettingsTheme(activity);

    }

    private void applyChatSettingsTheme(Activity activity) {

        List<String> imageNames = new ArrayList<>();
        imageNames.add("wallpaper_preference_icon");
        imageNames.add("chat_backup_preference_icon");
        imageNames.add("chat_history_preference_icon");

        // Tint colour: gold for "gold", white for "color", gray for anything else, such as
        // "night".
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
