/*
 * After the inherited screen and bar passes, tints every ImageButton under the content view. The
 * tint is gray, or gold in gold mode.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

/**
 * This theme patch module tints all image buttons
 */

public class ImageButtonThemer extends ViewThemer {

    public ImageButtonThemer(ThemeHost host,  Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        int color = ThemeUtils.GRAY_TEXT;

        if (AssistantSettings.themeMode.equals("gold"))
            color = ThemeUtils.GOLD;

        View rootView = activity.findViewById(android.R.id.content);

        if (rootView != null) {
            List<View> children = ThemeUtils.getAllChildViews(rootView);

            for (View v : children) {
                // ImageButton extends ImageView, so the cast is always valid, and only buttons are
                // matched, not plain image views.
                if (v instanceof ImageButton) {
                    ColorHelper.tint(((ImageView)v), color);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
