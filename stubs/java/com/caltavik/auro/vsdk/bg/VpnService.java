// Stand-in for the VPN SDK's tunnel service: it reports connecting, connected and stopped, shows the foreground notification, and tunnels nothing.
package com.caltavik.auro.vsdk.bg;

import android.content.Intent;

import unnamed.PrefsStore;
import unnamed.ServiceManager;
import unnamed.ServiceNotification;

public class VpnService extends android.net.VpnService implements BaseService.Interface {
    private ServiceNotification notification;

    @Override
    public BaseService.Data getData() {
        return ServiceManager.getData();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceManager.setRunning(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (getData().state != 2) {
            report(1);
            report(2);
            String name = PrefsStore.getInstance(this).getNotificationName();
            notification = new ServiceNotification(this, name, "vpn_notification_chanel", true);
        }
        return START_NOT_STICKY;
    }

    /** Ends the (empty) tunnel: state 4, the notification goes, the service stops. */
    public void stopRunning() {
        if (notification != null) {
            notification.destroy();
            notification = null;
        }
        report(4);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (getData().state != 4) {
            stopRunning();
        }
        ServiceManager.setRunning(null);
        super.onDestroy();
    }

    private void report(int state) {
        getData().state = state;
        getData().listeners.stateChanged(state, PrefsStore.getInstance(this).getNotificationName(), "");
    }
}
