/*
 * A single shared entry point through which a clone asks the engine's activity manager to start an
 * activity in a user's space or to record that an activity was destroyed. Both calls go straight
 * to ActivityManagerProxy.
 */
package com.pelvorix.vbox.client.manager;

import android.content.Intent;
import android.os.IBinder;

import com.pelvorix.vbox.server.esservice.am.ActivityManagerProxy;

/**
 * A clone's side of the engine's activity manager.
 */
public class ActivityManagerClient {
    private static final ActivityManagerClient INSTANCE = new ActivityManagerClient();

    public static ActivityManagerClient get() {
        return INSTANCE;
    }

    /** Starts the intent in the given user's space; returns 0 on success and a negative code otherwise. */
    public int startActivity(Intent intent, int userId) {
        return ActivityManagerProxy.get().startActivity(intent, userId);
    }

    public boolean onActivityDestroy(IBinder token) {
        return ActivityManagerProxy.get().onActivityDestroy(token);
    }
}
