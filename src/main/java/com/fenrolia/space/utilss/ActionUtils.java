package com.fenrolia.space.utilss;

import android.app.Activity;

import com.fenrolia.space.init.ConfigFlurry;
import com.fenrolia.space.more.RemotesMoreApp;

public class ActionUtils {
    /**
     * Counts back presses. A stored value of 0 or less, or a multiple of 3, resets to 1 and shows
     * more apps instead of finishing. Otherwise it increments and finishes, so from 1: 2 finish, 3
     * finish, then reset.
     */
    public static void numberBackVideo(Activity mainActivity) {
        int numberBackApp = ConfigFlurry.getNumberBackApp(mainActivity);
        if (numberBackApp <= 0 || numberBackApp % 3 == 0) {
            numberBackApp = 1;
            ConfigFlurry.setNumberBackApp(mainActivity, numberBackApp);
            RemotesMoreApp.showMoreApp(mainActivity);

        } else {
            ConfigFlurry.setNumberBackApp(mainActivity, ++numberBackApp);
            mainActivity.finish();
        }
    }
}
