/*
 * Static pass-throughs to ActivityManagerClient.get(): one starts an activity for a user id and
 * one reports an activity's destruction by its token.
 */
package com.bellevo.ui.inf;

import android.content.Intent;
import android.os.IBinder;

import com.pelvorix.vbox.client.manager.ActivityManagerClient;

public class LibActivityManager {

    public static int startActivity(Intent intent, int userId) {
        return ActivityManagerClient.get().startActivity(intent, userId);
    }

    public static boolean onActivityDestroy(IBinder token) {
        return ActivityManagerClient.get().onActivityDestroy(token);
    }

}
