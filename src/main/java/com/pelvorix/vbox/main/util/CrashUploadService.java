/*
 * A started service that drains the set of clone packages that crashed. It reports one statistics
 * event per package, deletes the set, and stamps the upload time. It stops itself after each
 * start.
 */
package com.pelvorix.vbox.main.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bellevo.ui.statistics.ReportService;

import java.util.Set;

/**
 * Sends the clones' crashes collected in "pendingCrashPkgs" to statistics, then clears them.
 */
public class CrashUploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // The helper returns a new empty set for a missing key.
        Set<String> pkgs = prefs.getStringSet(AppPreferenceKeys.PENDING_CRASH_PKGS);
        // An empty set writes nothing; even the last-upload time is left unchanged.
        if (pkgs != null && !pkgs.isEmpty()) {
            for (String pkg : pkgs) {
                ReportService.reportEvent("third_part_app_crash_upload", pkg);
            }
            // The set is removed only after every package is reported. A crash recorded between
            // the read and this line is removed unreported.
            prefs.remove(AppPreferenceKeys.PENDING_CRASH_PKGS);
            prefs.putLong(AppPreferenceKeys.LAST_UPLOAD_CRASH_TIME, System.currentTimeMillis());
        }
        // stopSelf(startId) stops the service only if no later start request has arrived.
        stopSelf(startId);
        // If the process is killed, the service is not restarted; the next explicit start handles
        // any remaining packages.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
