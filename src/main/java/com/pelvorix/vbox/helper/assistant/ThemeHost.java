/*
 * Base class for a host that AssistantManager calls. isPackageSupported decides which events the
 * host receives, and getTag identifies it so that a second host with an equal tag is not
 * registered. Lifecycle methods have empty defaults, so a subclass overrides only the ones it
 * needs. View additions, state saving, tag, package filter and handler creation must be supplied
 * by the subclass.
 */
package com.pelvorix.vbox.helper.assistant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

public abstract class ThemeHost {
    /**
     * Returns the simple class name, so activities with the same simple name in different packages
     * give the same result.
     */
    public String getActivityName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public abstract void onViewAdded(View decorView, Object param);

    public void onPause(Activity activity) {
    }

    public abstract boolean isPackageSupported(String packageName);

    public abstract void onSaveInstanceState(Activity activity, Bundle outState);

    public void onStartActivity(Intent intent) {

    }

    public abstract String getTag();

    public void onPostCreate(Activity activity) {

    }

    public void onPostResume(Activity activity) {

    }

    public void onPostPause(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public void onPostDestroy(Activity activity) {

    }

    public abstract AssistantHandler createHandler(String packageName, Activity activity);

    public void onConfigurationChanged(Activity activity, Configuration cfg) {
    }
}
