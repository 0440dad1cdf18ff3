// Stand-in for the ad SDK's event helper (com.apps.dual.FB): Firebase is not served, so its events are only recorded; Flurry events go to the served FlurryAgent.
package com.apps.dual;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FB {
    /** Event names given to logEvent and logEventFlurry, in order. */
    public static final List<String> events = new ArrayList<>();

    public static void logEvent(Activity activity, Bundle bundle, String event) {
        events.add(event);
    }

    public static void logEventFlurry(Activity activity, String event, Map<String, String> params) {
        events.add(event);
        try {
            FlurryAgent.logEvent(event, params);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
