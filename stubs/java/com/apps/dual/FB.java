// Stand-in for the ad SDK's event helper (com.apps.dual.FB): Firebase is not served, so its events are dropped; Flurry events go to the served FlurryAgent.
package com.apps.dual;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FB {

    public static void logEvent(Activity activity, Bundle bundle, String event) {
    }

    public static void logEventFlurry(Activity activity, String event, Map<String, String> params) {
        try {
            FlurryAgent.logEvent(event, params);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
