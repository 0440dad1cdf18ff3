/*
 * Sticky service that cannot be bound and that moves itself to the foreground through
 * HiddenForeNotification as soon as it is created; START_STICKY asks the system to restart it
 * after it has been killed.
 */
package com.pelvorix.vbox.client.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class FakeKeepAliveService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        HiddenForeNotification.bindForeground(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
