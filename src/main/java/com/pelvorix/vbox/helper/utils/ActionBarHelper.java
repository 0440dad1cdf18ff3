/*
 * Hides the action bar of activities whose package is on a fixed static list, and tells whether a
 * context belongs to one fixed package name. Both methods compare getPackageName() exactly and
 * return quietly on a null argument.
 */
package com.pelvorix.vbox.helper.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ActionBarHelper {

    /**
     * Exact package names checked by hideActionBar. The static initializer fills it once, and
     * nothing here changes it afterwards.
     */
    private static List<String> hideActionBarPackages = new ArrayList<>();

    static {
        hideActionBarPackages.add("com.asobimo.toramonline");
        hideActionBarPackages.add("com.tencent.tmgp.sgame");
        hideActionBarPackages.add("com.turborocketgames.wildcraft");
        hideActionBarPackages.add("ppl.unity.JuiceCubesBeta");
        hideActionBarPackages.add("com.plarium.vikings");
        hideActionBarPackages.add("com.gameturn.aow");
        hideActionBarPackages.add("com.sunstar.jungle.hunter.killthedeer");
        hideActionBarPackages.add("com.azurinteractive.PlanetCommander");
        hideActionBarPackages.add("com.kingsgroup.sos");
        hideActionBarPackages.add("com.more.dayzsurvival.gp");
        hideActionBarPackages.add("com.fungames.sniper3d");
    }

    public static void hideActionBar(Activity activity) {
        if (activity != null && hideActionBarPackages.contains(activity.getPackageName())) {
            // getActionBar() returns null when the window has no action bar, so this check keeps
            // hide() from being called on null.
            if (activity.getActionBar() != null){
                activity.getActionBar().hide();
            }
        }
    }

    public static boolean isTwitterApp(Context activity) {
        if (activity == null){
            return false;
        }
        boolean isTwitter;
        if ("com.twitter.android".equals(activity.getPackageName())) {
            isTwitter = true;
        } else {
            isTwitter = false;
        }
        return isTwitter;
    }
}
