/*
 * Logs the action and any non-empty referrer extra of each broadcast it receives, at error level,
 * and does nothing else.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;

public class InstallReceiver extends BroadcastReceiver {

    private static final String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER"; //$NON-NLS-1$

    private static final String TAG = "InstallReceiver";
    private static final String REFERRER_KEY = "referrer";

    private static final boolean DEBUG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        EsLog.e(TAG, "installrefrrer action is == " + intent.getAction());
        String refer = intent.getStringExtra(REFERRER_KEY);
        if (!TextUtils.isEmpty(refer)) {
            EsLog.e(TAG, "refrrer is == " + refer);
        }
    }
}
