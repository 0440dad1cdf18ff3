// Stand-in for the engine core's crash monitor: keeps the listeners that clone crashes are reported to.
package com.pelvorix.vbox.client.monitor;

import android.os.RemoteException;

import com.pelvorix.vbox.interfaces.AppCrashListener;

import java.util.ArrayList;
import java.util.List;

public class CrashMonitor {
    private static final CrashMonitor INSTANCE = new CrashMonitor();
    private final List<AppCrashListener> listeners = new ArrayList<>();

    public static CrashMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCrashListener(AppCrashListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells every listener that a clone crashed. */
    public void reportCrash(String packageName, String errorInfo) {
        List<AppCrashListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AppCrashListener l : copy) {
            try {
                l.onAppCrash(packageName, errorInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
