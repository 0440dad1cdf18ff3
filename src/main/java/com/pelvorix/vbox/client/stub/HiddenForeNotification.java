/*
 * Makes a service a foreground service with a minimal notification, which lets it keep running in
 * the background.
 */
package com.pelvorix.vbox.client.stub;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

/**
 * Puts a service in the foreground with a silent notification on a channel of its own.
 */
public class HiddenForeNotification {
    private static final String CHANNEL_ID = "vbox_keep_alive";
    private static final int NOTIFICATION_ID = 0x1001;

    public static void bindForeground(Service service) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists does not recreate it, and IMPORTANCE_MIN
            // keeps the notification as quiet as the system allows.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        // A foreground notification needs a small icon, and the system refuses one that has none.
        builder.setSmallIcon(android.R.drawable.stat_notify_sync);
        // A fixed id means repeated calls replace the one notification instead of adding more.
        service.startForeground(NOTIFICATION_ID, builder.build());
    }
}
