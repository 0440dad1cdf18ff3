/*
 * Decides when to offer ad removal, using a dismiss counter and a threshold kept in the
 * "IAP_CONTROLER" preferences, which also hold IAPController's purchased flag. countAdsDissmiss
 * adds to the counter and showIAP compares it with the threshold. When the threshold is met,
 * showIAP resets the counter and opens RemoveAdsDialog. Nothing is counted or shown once the
 * purchased flag is set. The two view helpers show or hide a remove-ads button and make it open
 * the dialog.
 */
package com.fenrolia.space.removead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.fenrolia.space.init.FindViewID;

public class CountShowIAP {
    public static void countAdsDissmiss(Activity activity){
        if (!IAPController.getIAP(activity)) {
            int countDissmiss = getCountDissmiss(activity);
            countDissmiss++;
            // The counter wraps to 0 on reaching 10. With the default threshold of 5 the sequence
            // is 0,1,…,5, at which point showIAP fires and resets. A stored threshold above 9 is
            // never reached, because the counter wraps first.
            if (countDissmiss >= 10) {
                countDissmiss = 0;
            }
            setCountDissmiss(activity, countDissmiss);
        }
    }
    public static void setAdsDissmiss(Activity activity, int number){
        SharedPreferences sharedPre = activity.getSharedPreferences("IAP_CONTROLER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putInt("ADS_DISSMISS", number);
        // commit writes synchronously, so a following get in the same process sees the new value.
        editor.commit();
    }

    public static int getAdsDissmiss(Activity activity){
        SharedPreferences sharedPre = activity.getSharedPreferences("IAP_CONTROLER", Context.MODE_PRIVATE);
        // The threshold defaults to 5 until setAdsDissmiss stores another value.
        return sharedPre.getInt("ADS_DISSMISS", 5);
    }

    public static void setCountDissmiss(Activity activity, int number){
        SharedPreferences sharedPre = activity.getSharedPreferences("IAP_CONTROLER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putInt("COUNT_DISSMISS", number);
        editor.commit();
    }

    public static int getCountDissmiss(Activity activity){
        SharedPreferences sharedPre = activity.getSharedPreferences("IAP_CONTROLER", Context.MODE_PRIVATE);
        return sharedPre.getInt("COUNT_DISSMISS", 0);
    }

    public static void showIAP(Activity activity){
        if (!IAPController.getIAP(activity)){
            int ruleAds = getAdsDissmiss(activity);
            int count = getCountDissmiss(activity);
            // Uses >= so that a counter already past a lowered threshold still triggers; it is
            // reset before the dialog opens.
            if (count >= ruleAds){
                setCountDissmiss(activity, 0);
                new RemoveAdsDialog(activity).show();
            }
        }
    }

    public static void showDialogRemoveAds(final Activity activity, String nameIDView) {
        // Throws if no view with that name exists in the activity's layout.
        View viewGroup = activity.findViewById(FindViewID.findViewId(activity, nameIDView));
        if (!IAPController.getIAP(activity)){
            viewGroup.setVisibility(View.VISIBLE);
        }else {
            viewGroup.setVisibility(View.GONE);
        }
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RemoveAdsDialog(activity).show();
            }
        });
    }

    public static void showDialogRemoveAdsFragment(View view, final Activity activity, String nameIDView, boolean isCheckRecentFragment) {
        View viewGroup = view.findViewById(FindViewID.findViewId(activity, nameIDView));
        // Net effect: the view is visible only when nothing is purchased and isCheckRecentFragment
        // is true, and it is hidden otherwise.
        if (!IAPController.getIAP(activity) && !isCheckRecentFragment){
            viewGroup.setVisibility(View.GONE);
        }else {
            if (IAPController.getIAP(activity)){
                viewGroup.setVisibility(View.GONE);
            }else {
                viewGroup.setVisibility(View.VISIBLE);
            }

        }
        // The listener is attached even when the view is hidden, but a hidden view receives no
        // taps.
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RemoveAdsDialog(activity).show();
            }
        });
    }

    /**
     * Only works after some RemoveAdsDialog has run onCreate, since that is where the static
     * processor is created. The stored purchased flag is not changed here.
     */
    public static void removeIAP(){
        if (RemoveAdsDialog.getmBillingProcessor() != null){
            RemoveAdsDialog.getmBillingProcessor().consumePurchase(UtilRemove.getProductID());
        }
    }
}
