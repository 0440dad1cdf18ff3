/*
 * Hooks into the solid colour wallpaper preview screen. applyTheme finds the set-wallpaper button
 * and attaches a touch listener to it. When the finger is released, the listener writes the string
 * setting under the key settingbg into a private SharedPreferences file, which other code can
 * read.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

public class WallpaperPreviewTheme extends ViewThemer {

    private String logTag = "WASolidColorWallpaperPreview";

    public WallpaperPreviewTheme(ThemeHost host, Activity activity) {
        super(host, activity);

    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        setupSettingButton();

    }

    private void setupSettingButton() {

        int setButton = ThemeUtils.getWhatsAppId(activity.getResources(), "set_wallpaper_button");
        View settingBtn = activity.findViewById(setButton);
        EsLog.e(logTag,"settingBtn is == " + settingBtn);

        // If the button is absent, nothing is hooked and nothing is recorded.
        if (settingBtn != null){

            // remember that the user applied a wallpaper from this screen
            settingBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // ACTION_UP marks the end of a touch; down and move events are ignored, so one
                    // tap writes once.
                    if (event.getAction() == MotionEvent.ACTION_UP){

                        EsLog.e(logTag, "settingBtn is click");
                        SharedPreferences sharedPreference = activity.getSharedPreferences("whatsapp_other_space", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor_packageName = sharedPreference.edit();
                        // apply writes asynchronously, so the touch handler does not wait on disk.
                        editor_packageName.putString("settingbg","setting").apply();
                    }

                    // Returning false leaves the event unconsumed, so the button's own click
                    // handling still runs.
                    return false;
                }
            });
        }

    }


}
