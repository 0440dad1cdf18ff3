// Stand-in for the engine core's notification service: a clone's notification shown by the host is dismissed when clicked.
package com.pelvorix.vbox.server.esservice.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.pelvorix.vbox.client.core.ProcessManager;

public class NotificationManagerProxy {
    private static final NotificationManagerProxy INSTANCE = new NotificationManagerProxy();

    public static NotificationManagerProxy get() {
        return INSTANCE;
    }

    public void handleNotificationClick(int vuid, String packageName, int id, String tag) {
        NotificationManager nm = (NotificationManager) ProcessManager.get().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(tag, id);
    }
}
