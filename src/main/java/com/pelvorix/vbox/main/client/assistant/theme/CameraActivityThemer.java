package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;

import com.pelvorix.vbox.helper.assistant.ThemeHost;

/**
 * This theme patch module is for camera activity theme fix
 *
 */

public class CameraActivityThemer extends BaseThemer {

    private String tag = "WACameraActivity";

    public CameraActivityThemer(ThemeHost host,  Activity activity) {
        super(host, activity);
    }

    /**
     * Adds nothing of its own. The base pass themes the bars, the title and the next button.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();
    }

}
