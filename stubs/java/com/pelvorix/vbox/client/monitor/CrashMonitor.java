// Stand-in for the engine core's crash monitor: keeps the listeners that clone crashes are reported to, and logs each crash through AppDirs.
package com.pelvorix.vbox.client.monitor;

import android.os.Process;
import android.os.RemoteException;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.interfaces.AppCrashListener;
import com.pelvorix.vbox.server.esservice.am.ActivityManagerProxy;
import com.pelvorix.vbox.server.esservice.am.AppDirs;
import com.pelvorix.vbox.server.esservice.pm.PackageSetting;
import com.pelvorix.vbox.server.esservice.pm.PackageSettingsManager;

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

    /** Tells every listener that a clone crashed, and has the engine's crash log written for it. */
    public void reportCrash(String packageName, String errorInfo) {
        AppDirs logs = AppDirs.getInstance(ProcessManager.get().getContext());
        logs.setProcessManager(ActivityManagerProxy.get());
        PackageSetting ps = PackageSettingsManager.getPackageSetting(packageName);
        logs.report(Process.myPid(), packageName, ps == null ? "" : ps.apkPath, errorInfo, 0, false);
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
