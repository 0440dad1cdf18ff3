/*
 * A dialog that finds its layout by name when it is created, using the activity it was built with
 * for that lookup.
 */
package com.fenrolia.space.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.fenrolia.space.init.FindViewID;

/**
 * Full-screen "loading ad" cover shown while an interstitial is requested.
 */
public class DialogLoadingAds extends Dialog {
    private final Activity activity;

    public DialogLoadingAds(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name at run time, so the layout file must keep exactly this name,
        // because no compile-time check links the two.
        setContentView(FindViewID.getIdLayout(activity, "dialog_loading_ads"));
    }
}
