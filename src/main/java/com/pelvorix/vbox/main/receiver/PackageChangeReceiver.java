/*
 * Forwards system package broadcasts to the main process as an AppsChangedEvent on the event bus.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.main.home.placeholder.AppsChangedEvent;
import com.pelvorix.vbox.main.util.EventBusUtils;

/**
 * Tells the main process's screens that an outside app was added, replaced or removed.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with no data URI are ignored. The posted event carries no package name, so the
        // changed package is not passed on.
        if (intent.getData() != null) {
            EventBusUtils.post2(new AppsChangedEvent());
        }
    }
}
