/*
 * Application base class that runs FixRef.fixSeal on the base context, then attaches it through
 * MultiDexApplication and publishes itself in the static gApp. Other code reaches the instance
 * through getLibApp.
 */
package com.bellevo.ui.inf;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.fr.ut.FixRef;

public class LibApplication extends MultiDexApplication {


    public static final String ACTION_2_OUT_HEAD = "ACTION_2_OUT_HEAD";
    public static Application gApp;


    @Override
    protected void attachBaseContext(Context base) {
        // Runs on the raw base context before super.attachBaseContext, and so before the MultiDex
        // setup that the superclass performs there.
        FixRef.fixSeal(base);
        super.attachBaseContext(base);
        gApp = this;
    }

    /**
     * A null gApp is logged and a Throwable's stack trace is printed to show the caller, but null
     * is still returned.
     */
    public static Application getLibApp() {
        if (gApp == null) {
            EsLog.e("LibApplication", "LibApplication instance null");
            new Throwable("LibApplication instance null").printStackTrace();
        }
        return gApp;
    }
}
