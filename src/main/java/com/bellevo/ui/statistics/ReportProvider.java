/*
 * Receives report requests through ContentProvider.call and turns each one into a service start.
 * requestReport sends the "report_event" method, with an Intent argument, to the authority built
 * from ProxyConfig.CLONE_PACKAGE. call then hands the extras to doReport, which starts the Intent
 * only when it names this provider's own package. The query, insert, update, delete and type
 * methods are inert stubs.
 */
package com.bellevo.ui.statistics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.client.ipc.StateCallbacks;
import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.bellevo.ui.inf.LibApplication;

public class ReportProvider extends ContentProvider {

    private static String reportAuth = ProxyConfig.CLONE_PACKAGE + ".ReportProvider";

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if ("report_event".equals(method)) {
            doReport(extras);
        }
        // Any other method name is ignored. The result always comes from the base ContentProvider
        // implementation.
        return super.call(method, arg, extras);
    }

    @Override
    public boolean onCreate() {
        return false;
    }


    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    public static void requestReport(Intent intent) {
        StateCallbacks.ProxyStateListener proxyStateListener = new StateCallbacks.ProxyStateListener(
                ProcessManager.get().getContext(), reportAuth);
        proxyStateListener.setMethod("report_event");
        proxyStateListener.putArg("intent", intent);
        proxyStateListener.call();
    }

    private void doReport(Bundle extras) {
        if (extras != null) {
            Intent intent = extras.getParcelable("intent");
            if (intent != null && targetsOwnPackage(intent)) {
                int currentapiVersion = Build.VERSION.SDK_INT;
                // From Android O (API 26) on, a background start goes through
                // startForegroundService; older releases use a plain startService.
                if (currentapiVersion >= Build.VERSION_CODES.O) {
                    LibApplication.getLibApp().startForegroundService(intent);
                } else {
                    LibApplication.getLibApp().startService(intent);
                }
            }
        }
    }

    private boolean targetsOwnPackage(Intent intent) {
        // The explicit component's package wins over setPackage. For example, an Intent with
        // component a.b/.S and package c.d is checked as a.b. If neither is set, pkg is null and
        // the check fails; it also fails when getContext is null.
        String pkg = intent.getComponent() != null
                ? intent.getComponent().getPackageName() : intent.getPackage();
        return getContext() != null && getContext().getPackageName().equals(pkg);
    }
}
