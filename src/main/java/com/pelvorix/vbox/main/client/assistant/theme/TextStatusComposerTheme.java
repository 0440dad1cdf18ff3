/*
 * Darkens the text status composer. applyTheme runs the superclass theme, sets the status bar
 * colour on API 21 and later, and applies the theme background to the view named content when the
 * screen has one.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

public class TextStatusComposerTheme extends BaseThemer {

    private String logTag = "WATextStatusComposer";

    public TextStatusComposerTheme (ThemeHost host, Activity activity) {
        super(host, activity);
    }

    /**
     * Only defers to the superclass; no extra pause work happens here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyComposerTheme(activity);
    }

    private void applyComposerTheme( Activity activity) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }

        Resources resources = activity.getResources();
        // Looks up the app's own id named content, not android.R.id.content.
        int content = ThemeUtils.getWhatsAppId(resources, "content");

        ViewGroup contentContainer = activity.findViewById(content);
        if (contentContainer != null) {
            applyBackground(contentContainer);
        }

    }
}
