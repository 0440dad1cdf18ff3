/*
 * Singleton wrapper around the application context that ties every broadcast to one custom
 * permission: sends require receivers to hold it, and registrations require senders to hold it.
 */
package com.pelvorix.vbox.main.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvorix.vbox.main.ESApplication;

public class LocalBroadcast {
    private static LocalBroadcast instance = null;
    private Context context;
    private String permission;
    
    public static final String PERMISSION = "vbox.broadcast.LocalBroadcastPermission";

    public static LocalBroadcast getInstance() {
        // Built lazily on first use from ESApplication.getInstance(), so that application object
        // must exist before any call.
        if (instance == null) {
            instance = new LocalBroadcast(ESApplication.getInstance());
        }
        return instance;
    }

    private LocalBroadcast(Context context) {
        this.context = context;
        permission = PERMISSION;
        // Throws SecurityException when the app lacks the permission, so getInstance fails until
        // the permission is declared in the manifest.
        context.enforceCallingOrSelfPermission(permission,
                "Please declare permission in AndroidManifest.xml");
    }

    /**
     * 发送广播
     */
    public boolean sendBroadcast(Intent intent) {
        context.sendBroadcast(intent, permission);
        return true;
    }

    /**
     * 注册广播接收者
     */
    public Intent registerReceiver(BroadcastReceiver receiver, String action) {
        return registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * 注册广播接收者
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, permission, null);
    }


    /**
     * 取消注册广播接收者
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws; the error is printed and
            // swallowed, so calling this twice only logs.
            context.unregisterReceiver(receiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * get the permission
     */
    public String getPermission() {
        return permission;
    }

}
