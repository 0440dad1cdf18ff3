/*
 * A lazily created singleton whose only work is to show an ApkDownloadDialog on the caller's
 * context.
 */
package com.pelvorix.vbox.main.update;

import android.content.Context;

/**
 * Starts the download of the newer version that CMS offers (pref cms_apk_url).
 */
public class UpdateManager {
    private static UpdateManager instance;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void startUpdate(Context context) {
        // Each call builds a new dialog. The context must be able to host a dialog, such as an
        // Activity.
        new ApkDownloadDialog(context).show();
    }
}
