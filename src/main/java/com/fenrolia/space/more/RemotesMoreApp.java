/*
 * Picks a random entry from ConfigFlurry.listMoreAppObject and shows MoreAppDialog for it; if that
 * package is already installed, it shows a full-screen ad through AdCenter instead. A null
 * activity or a null or empty list makes the call do nothing.
 */
package com.fenrolia.space.more;

import android.app.Activity;

import com.apps.dual.AdCenter;
import com.fenrolia.space.init.ConfigFlurry;
import com.fenrolia.space.init.FindViewID;
import com.fenrolia.space.removead.IAPController;
import com.fenrolia.space.utilss.FBTracking;

import java.util.Random;

public class RemotesMoreApp {

    /**
     * Holds the most recent dialog; each showing call replaces it.
     */
    public static MoreAppDialog mMoreAppDialog;

    public static void showMoreApp(final Activity activity) {
        try {
            if (activity != null && (ConfigFlurry.listMoreAppObject != null && ConfigFlurry.listMoreAppObject.size() > 0)) {
                Random rd = new Random();
                // With 3 entries, nextInt(3) yields 0, 1 or 2.
                int index = rd.nextInt(ConfigFlurry.listMoreAppObject.size());
                // An installed pick is not retried with another entry; the call switches to the ad
                // branch instead.
                if (!FindViewID.checkInstalled(ConfigFlurry.listMoreAppObject.get(index).getPkm(), activity)) {
                    if (!IAPController.getIAP(activity)) {
                        mMoreAppDialog = new MoreAppDialog(activity,
                                FindViewID.getIdStyle(activity, "CustomDialog"));
                        mMoreAppDialog.index = index;
                        mMoreAppDialog.show();
                    }
                    // Tracking runs even when getIAP is true and nothing is shown.
                    FBTracking.LogEventFireBase(activity, "Show More App", "moreapp@admob", "More App");
                    FBTracking.LogEventFlurry(activity, "Show More App", "moreapp@admob", "More App");
                } else {
                    if (!IAPController.getIAP(activity)) {
                        AdCenter.loadAndShow(activity, "btn_ads");
                    }
                    FBTracking.LogEventFireBase(activity, "Show Ads Full", "FullScreen@admob", "FullAds");
                    FBTracking.LogEventFlurry(activity, "Show Ads Full", "FullScreen@admob", "FullAds");
                }
            }
        } catch (Exception e) {
            // Any failure falls back to the full-screen ad, which is again skipped when getIAP is
            // true.
            if (!IAPController.getIAP(activity)){
                AdCenter.loadAndShow(activity, "btn_ads");
            }
            e.printStackTrace();
        }
    }
}
