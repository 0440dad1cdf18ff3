// Stand-in for the ad SDK's scheduled push (com.apps.space.PushUtil): the real SDK is not served; nothing is scheduled.
package com.apps.space;

import android.app.Activity;

public class PushUtil {
    public static void startSpecial(Activity activity, int id, String title, String content, int icon, int delay,
                                    String titleColor, String contentColor, String callback, String targetClass) {
    }
}
