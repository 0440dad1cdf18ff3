package com.fenrolia.space.utilss;

import android.app.Activity;

import com.fenrolia.space.init.ConfigFlurry;
import com.fenrolia.space.more.RemotesMoreApp;
import com.fenrolia.space.rateApp.RateAppDialog;
import com.pelvorix.vbox.main.cms.CmsRateStrategy;

public class ActionUtils {
    /**
     * Counts back presses. A stored value of 0 or less, or a multiple of 3, resets to 1 and shows
     * more apps instead of finishing. Otherwise it increments and finishes, so from 1: 2 finish, 3
     * finish, then reset; when the rate prompt is due, the rate dialog asks first.
     */
    public static void numberBackVideo(Activity mainActivity) {
        int numberBackApp = ConfigFlurry.getNumberBackApp(mainActivity);
        if (numberBackApp <= 0 || numberBackApp % 3 == 0) {
            numberBackApp = 1;
            ConfigFlurry.setNumberBackApp(mainActivity, numberBackApp);
            RemotesMoreApp.showMoreApp(mainActivity);

        } else if (CmsRateStrategy.shouldShow()) {
            RateAppDialog.funcShowRateApp(mainActivity, ++numberBackApp);
        } else {
            ConfigFlurry.setNumberBackApp(mainActivity, ++numberBackApp);
            mainActivity.finish();
        }
    }
}
