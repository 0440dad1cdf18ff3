/*
 * Holds one task's id, uid, affinity, root intent and launch mode, plus its activity entries in a
 * synchronized list whose last element is the top activity. getTaskInfo reports the root and the
 * last entry's component, isAllFinished checks each entry's finished flag, and dump logs the
 * fields and then each entry.
 */
package com.pelvorix.vbox.server.esservice.am;

import android.content.ComponentName;
import android.content.Intent;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.parcel.EsApkTaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskRecord {
    public final List<ThemeSettings> taskInfo = Collections.synchronizedList(new ArrayList<>());
    String TAG = "Taskrecord";

    public int taskId;
    public int uid;
    public String affinity;
    public Intent rootIntent;
    public int launchMode;

    TaskRecord(int taskId, int uid, String affinity, Intent rootIntent, int launchMode) {
        this.taskId = taskId;
        this.uid = uid;
        this.affinity = affinity;
        this.rootIntent = rootIntent;
        this.launchMode = launchMode;
    }

    /**
     * Returns null for an empty task; otherwise rootIntent must be non-null, since its component
     * is read.
     */
    EsApkTaskInfo getTaskInfo() {
        int size = taskInfo.size();
        if (size <= 0)
            return null;
        ThemeSettings lastKeyValue = taskInfo.get(size - 1);
        ComponentName topActivity = lastKeyValue.component;

        return new EsApkTaskInfo(taskId, rootIntent, rootIntent.getComponent(), topActivity);
    }

    /**
     * An empty task counts as finished, because the flag starts true and only an unfinished entry
     * clears it.
     */
    public boolean isAllFinished() {
        boolean allFinished = true;
        for (ThemeSettings r : taskInfo) {
            if (!r.finished) {
                allFinished = false;
            }
        }
        return allFinished;
    }

    public void dump() {
        EsLog.d(TAG, "Task Stack # %d", taskId);
        EsLog.d(TAG, "\tuid = %d", uid);
        EsLog.d(TAG, "\taffinity = %s", affinity);
        EsLog.d(TAG, "\tlaunchMode = %s", launchModeName(launchMode));
        EsLog.d(TAG, "\ttaskRoot = %s", rootIntent);
        EsLog.d(TAG, "\t%d activities", taskInfo.size());
        for (int i = 0; i < taskInfo.size(); i++) {
            EsLog.d(TAG, "\tActivity # %d", i);
            taskInfo.get(i).dump(null);
        }
    }

    /**
     * Maps 0 to 3 onto readable names, e.g. 2 gives SingleTask; any other value logs as Unknown.
     */
    private static String launchModeName(int launchMode) {
        switch (launchMode) {
            case 0:
                return "Standard";
            case 1:
                return "SingleTop";
            case 2:
                return "SingleTask";
            case 3:
                return "SingleInstance";
            default:
                return "Unknown";
        }
    }
}
