/*
 * Starts the app by decoding the Flurry ID and passing it to AdsController. When the controller
 * reports completion, it opens SplashActivity and finishes any DualSplashActivity instance. Error
 * reports are ignored, so that path never navigates.
 */
package com.fenrolia.space.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenrolia.space.activities.DualSplashActivity;
import com.fenrolia.space.config.SecurityUtils;
import com.pelvorix.vbox.main.splash.SplashActivity;

public class DualSDK {

    public static void start(Activity activity) {
        // The constant is kept encoded, so it must be decoded before AdsController receives it.
        String flurryID = SecurityUtils.decode(Constants.ID_FLURRY);
        AdsController.start(activity, flurryID, new AdsController.OnAdsUtilListener() {
            @Override
            public void AdsFinished(Activity activity, String message) {
                showMainAct(activity);
            }

            @Override
            public void OnAdsError(Activity activity, String message) {

            }
        });
    }

    public static void showMainAct(Context c) {
        try {
            Intent intent = new Intent(c, SplashActivity.class);
            c.startActivity(intent);
            // Finishes the splash only when the getter returns an instance. Exceptions from
            // starting the activity are printed and swallowed.
            if (DualSplashActivity.getSplashAppActivity() != null) {
                DualSplashActivity.getSplashAppActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkConnected(Activity contex) {
        try {
            ConnectivityManager cm = (ConnectivityManager) contex.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns true only when an active network exists and reports connected. A missing
            // network or any exception yields false.
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
