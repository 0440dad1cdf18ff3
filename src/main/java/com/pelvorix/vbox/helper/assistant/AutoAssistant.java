/*
 * Provides static entry points for activity lifecycle events, activity starts and window
 * additions. Each one checks the ENABLED switch and passes its arguments unchanged to the matching
 * dispatch method of the AssistantManager singleton, creating that singleton on first use. When
 * ENABLED is false every call returns at once, and only onCreate and onPostCreate log that they
 * were skipped.
 */
package com.pelvorix.vbox.helper.assistant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pelvorix.vbox.helper.utils.EsLog;

public class AutoAssistant {
    /**
     * Private and never assigned anywhere in this class, so it stays true and every call is
     * forwarded.
     */
    private static boolean ENABLED = true;

    /**
     * Passes the package name through, because AssistantManager filters start events by that
     * argument instead of by an activity.
     */
    public static void onStartActivity(String pkg, Intent intent) {
        if (!ENABLED) {
            return;
        }
        AssistantManager.getInstance().dispatchStartActivity(pkg, intent);
    }

    public static void onCreate(Activity activity) {
        if (!ENABLED) {
            EsLog.d("AutoAssistantMain", "aut enable false");
            return;
        }
        AssistantManager.getInstance().dispatchCreate(activity);
    }

    public static void onPostCreate(Activity activity) {
        if (!ENABLED) {
            EsLog.d("AutoAssistantMain", "aut enable false");
            return;
        }
        AssistantManager.getInstance().dispatchPostCreate(activity);
    }

    public static void onResume(Activity activity) {
        if (!ENABLED) {
            return;
        }
        AssistantManager.getInstance().dispatchResume(activity);
    }

    public static void onPostResume(Activity activity) {
        if (!ENABLED) {
            return;
        }
        AssistantManager.getInstance().dispatchPostResume(activity);
    }

    public static void onPause(Activity activity) {
        if (!ENABLED) {
            return;
        }
        AssistantManager.getInstance().dispatchPause(activity);
    }

    public static void onPostPause(Activity activity) {
        if (!ENABLED) {
            return;
        }
        AssistantManager.getInstance().dispatchPostPause(activity);
    }

    public static void onDestroy(Activity activity) {
        if (!ENABLED) {
            return;
        }
        AssistantManager.getInstance().dispatchDestroy(activity);
    }

    public static void onPostDestroy(Activity activity) {
        if (!ENABLED) {
            return;
        }
        AssistantManager.getInstance().dispatchPostDestroy(activity);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        if (!ENABLED) {
            return;
        }
        AssistantManager.getInstance().dispatchSaveInstanceState(activity, outState);
    }

    /**
     * The null-params check and all reflective lookups happen in dispatchAddToDisplay, not here.
     */
    public static void onAddToDisplay(String pkg, Object windowManager, Object params) {
        if (!ENABLED) {
            return;
        }
        AssistantManager.getInstance().dispatchAddToDisplay(pkg, windowManager, params);
    }

    public static void onConfigurationChanged(Activity activity, Configuration cfg) {
        if (!ENABLED) {
            return;
        }
        AssistantManager.getInstance().dispatchConfigurationChanged(activity, cfg);
    }
}
