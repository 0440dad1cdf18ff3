// Stand-in for the ad SDK (com.apps.dual.AdCenter): ready at once, every ad load answers "no fill".
package com.apps.dual;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class AdCenter {
    public static final String NO_FILL = "no_fill";
    /** Ad keys asked for, in order (the stand-in's record). */
    public static final List<String> requests = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static RequestListener requestListener;
    private static AdsListener adsListener;
    private static boolean enableAds = true;
    private static Application watchedApp;

    /** Watches the app's screens for the listener, starts Flurry with the key, then reports ready (1). */
    public static void init(Activity activity, String key, int count, RequestListener listener) {
        requestListener = listener;
        if (watchedApp != activity.getApplication()) {
            watchedApp = activity.getApplication();
            watchedApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity a, Bundle b) { if (requestListener != null) requestListener.onScreenCreated(a); }
                public void onActivityStarted(Activity a) { if (requestListener != null) requestListener.onScreenStart(a); }
                public void onActivityResumed(Activity a) { }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                public void onActivityDestroyed(Activity a) { }
            });
        }
        try {
            new FlurryAgent.Builder().build(activity.getApplicationContext(), key);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        handler.post(() -> listener.onFinish(1, "ok"));
    }

    public static void setAdListener(AdsListener listener) {
        adsListener = listener;
    }

    public static void setEnableAds(boolean enable) {
        enableAds = enable;
    }

    public static void loadAds(Activity activity, String key) {
        noFill(key);
    }

    public static void showAds(Activity activity, String key) {
        noFill(key);
    }

    public static void loadAndShow(Activity activity, String key) {
        noFill(key);
    }

    /** No ad network is configured: an empty list of ad units. */
    public static String getID(String type, String key, Activity activity) {
        return "{\"ads\":[]}";
    }

    private static void noFill(String key) {
        if (!enableAds) return;
        requests.add(key);
        final AdsListener l = adsListener;
        if (l == null) return;
        handler.post(() -> {
            l.onStartLoad(key);
            l.onError(key, NO_FILL);
        });
    }
}
