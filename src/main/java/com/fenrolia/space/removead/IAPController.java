/*
 * Reads and writes the purchased flag "IAP" in the "IAP_CONTROLER" preferences, defaulting to
 * false; CountShowIAP and RemoveAdsDialog check it before offering ad removal.
 */
package com.fenrolia.space.removead;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class IAPController {
    public static boolean getIAP(Activity activity){
        SharedPreferences sharedPre = activity.getSharedPreferences("IAP_CONTROLER", Context.MODE_PRIVATE);
        return sharedPre.getBoolean("IAP", false);
    }

    public static void setIAP(Activity activity, boolean isIAP){
        SharedPreferences sharedPre = activity.getSharedPreferences("IAP_CONTROLER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean("IAP", isIAP);
        editor.commit();
    }
}
