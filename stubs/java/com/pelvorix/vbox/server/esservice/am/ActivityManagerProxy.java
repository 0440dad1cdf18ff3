// Stand-in for the engine core's activity service: a clone "starts" as the phone's app through its own intent, and the engine keeps a task and a process record for it.
package com.pelvorix.vbox.server.esservice.am;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import com.pelvorix.vbox.client.ThemeBase;
import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.client.hook.HookRegistry;
import com.pelvorix.vbox.client.monitor.CrashMonitor;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.server.esservice.pm.PackageManagerProxy;
import com.pelvorix.vbox.server.esservice.pm.PackageSetting;
import com.pelvorix.vbox.server.esservice.pm.PackageSettingsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityManagerProxy {
    private static final String TAG = "ActivityManagerProxy";
    public static final int START_SUCCESS = 0;
    public static final int START_NOT_INSTALLED = -1;
    public static final int START_FAILED = -2;

    private static final ActivityManagerProxy INSTANCE = new ActivityManagerProxy();
    private final List<TaskRecord> tasks = new ArrayList<>();
    private int nextTaskId = 1;

    public static ActivityManagerProxy get() {
        return INSTANCE;
    }

    /** Forgets every task, as when the engine starts again. */
    public synchronized void reset() {
        tasks.clear();
    }

    public int startActivity(Intent intent, int userId) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        PackageSetting ps = pkg == null ? null : PackageSettingsManager.getPackageSetting(pkg);
        if (ps == null || !ps.isInstalled(userId)) {
            return START_NOT_INSTALLED;
        }
        Context context = ProcessManager.get().getContext();
        Intent start = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(start);
        } catch (RuntimeException e) {
            CrashMonitor.getInstance().reportCrash(pkg, String.valueOf(e));
            return START_FAILED;
        }
        ComponentName component = start.getComponent() != null ? start.getComponent()
                : start.resolveActivity(context.getPackageManager());
        synchronized (this) {
            TaskRecord task = new TaskRecord(nextTaskId++, userId * PackageManagerProxy.PER_USER_RANGE + ps.appId,
                    pkg, start, 0);
            task.taskInfo.add(new ThemeSettings(component, new Binder()));
            tasks.add(task);
        }
        if (!ps.isLaunchedIn(userId)) {
            ps.setUserState(userId, true);
        }
        // the clones' process now runs this clone: its calls are made for it
        ThemeBase.get().setCallingPackage(pkg);
        return START_SUCCESS;
    }

    public synchronized boolean onActivityDestroy(IBinder token) {
        for (Iterator<TaskRecord> it = tasks.iterator(); it.hasNext(); ) {
            TaskRecord task = it.next();
            for (ThemeSettings r : task.taskInfo) {
                if (r.token == token) {
                    r.finished = true;
                    if (task.isAllFinished()) {
                        it.remove();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** One entry per clone user with a live task; every clone runs in this process. */
    public synchronized List<ESProcessInfo> getRunningProcesses() {
        List<ESProcessInfo> list = new ArrayList<>();
        for (TaskRecord task : tasks) {
            boolean known = false;
            for (ESProcessInfo p : list) {
                known |= p.packageName.equals(task.affinity) && p.userId == task.uid / PackageManagerProxy.PER_USER_RANGE;
            }
            if (!known) {
                ESProcessInfo info = new ESProcessInfo();
                info.packageName = task.affinity;
                info.processName = task.affinity;
                info.pid = Process.myPid();
                info.userId = task.uid / PackageManagerProxy.PER_USER_RANGE;
                list.add(info);
            }
        }
        return list;
    }

    public synchronized List<String> getPackagesForPid(int pid) {
        List<String> list = new ArrayList<>();
        if (pid == Process.myPid()) {
            for (TaskRecord task : tasks) {
                if (!list.contains(task.affinity)) {
                    list.add(task.affinity);
                }
            }
        }
        return list;
    }

    public ProcessRecord findProcess(int pid) {
        return getPackagesForPid(pid).isEmpty() ? null : new ProcessRecord();
    }

    /** Ends the package's tasks in the user, or in every user when userId is -1. */
    public synchronized boolean killPackage(String packageName, int userId) {
        boolean killed = false;
        for (Iterator<TaskRecord> it = tasks.iterator(); it.hasNext(); ) {
            TaskRecord task = it.next();
            if (task.affinity.equals(packageName)
                    && (userId == -1 || task.uid / PackageManagerProxy.PER_USER_RANGE == userId)) {
                it.remove();
                killed = true;
            }
        }
        return killed;
    }

    public synchronized void killAllExcept(List<String> keep) {
        for (Iterator<TaskRecord> it = tasks.iterator(); it.hasNext(); ) {
            if (keep == null || !keep.contains(it.next().affinity)) {
                it.remove();
            }
        }
    }

    /** Drops the tasks whose activities have all finished. */
    public synchronized void runScheduledTask() {
        for (Iterator<TaskRecord> it = tasks.iterator(); it.hasNext(); ) {
            if (it.next().isAllFinished()) {
                it.remove();
            }
        }
    }

    public void onNotificationDeleted(int vuid, String packageName, int id, String tag) {
        EsLog.d(TAG, "notification %d of %s in user %d deleted", id, packageName, vuid);
    }

    /** The binder of the provider, which here is the phone's own, with the engine's hooks on it. */
    public IBinder acquireProviderClient(int userId, ProviderInfo info) {
        Context context = ProcessManager.get().getContext();
        android.content.IContentProvider provider = context.getContentResolver().acquireProvider(info.authority);
        if (provider == null) {
            return null;
        }
        Binder binder = new Binder();
        binder.attachInterface(HookRegistry.hookProvider(context, info.authority, provider), "android.content.IContentProvider");
        return binder;
    }
}
