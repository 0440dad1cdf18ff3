package com.bellevo.ui.inf;

import android.app.Activity;
import android.os.IBinder;

public class LibActivityUtil {

    /**
     * Reads the Activity's private mToken field through an cynotra reflection accessor.
     */
    public static IBinder getActivityToken(Activity activity) {
        return cynotra.android.app.Activity.mToken.get(activity);
    }

}
