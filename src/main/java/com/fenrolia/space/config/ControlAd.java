/*
 * Hides the ad container named by its id name inside a given root view, looking the id up at run
 * time through FindViewID.
 */
package com.fenrolia.space.config;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fenrolia.space.init.FindViewID;

/**
 * Native banner slots. The native ad network is not part of this build, so no ad fills a slot and
 * the slot's container is hidden instead of staying empty. The activity may be null.
 */
public class ControlAd {

    public static void initNativeBannerAdMobDialog(Activity activity, String containerIdName, String tag, View root) {
        // Without a root there is nothing to search, so the call returns quietly.
        if (root == null) return;
        // The id lookup needs a Context, and without an activity the root view's own context
        // serves instead.
        Context context = activity != null ? activity : root.getContext();
        View container = root.findViewById(FindViewID.findViewId(context, containerIdName));
        // The null check covers both a name that has no matching view and a view that is not
        // inside this root.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public static void initNativeBannerAdMobFragment(Activity activity, View root) {
    }
}
