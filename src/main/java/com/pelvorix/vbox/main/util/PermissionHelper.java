/*
 * Opens the system settings page for this app's own package.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Sends the user to this app's page in the system settings, where permissions are granted.
 */
public class PermissionHelper {
    public static void requestPermission(Context context) {
        // The URI has the form package:<this app's package name>, which picks the settings page
        // for this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets the call work from a non-Activity context such as a service or the
        // Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
