/*
 * Wraps one key/value pair, in a Bundle or a one-entry HashMap, and hands it with the position
 * string to the matching FB method. Each call carries exactly one pair.
 */
package com.fenrolia.space.utilss;

import android.app.Activity;
import android.os.Bundle;

import com.apps.dual.FB;

import java.util.HashMap;
import java.util.Map;

public class FBTracking {
    public static void LogEventFireBase(Activity activity, String position, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        FB.logEvent(activity, bundle, position);
    }

    public static void LogEventFlurry(Activity activity, String position, String key, String value) {
        Map<String, String> arrMap = new HashMap<>();
        arrMap.put(key, value);
        FB.logEventFlurry(activity, position, arrMap);
    }
}
