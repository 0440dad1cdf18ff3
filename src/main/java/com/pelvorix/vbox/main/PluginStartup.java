/*
 * Callback passed to LibAppPluginOps.startup; each onChanged shows a ToastHelper2 toast with the
 * fixed argument 1.
 */
package com.pelvorix.vbox.main;

import com.pelvorix.vbox.main.util.ToastHelper2;
import com.pelvorix.vbox.server.esservice.am.ActivityCallback;

public class PluginStartup implements ActivityCallback {

    @Override
    public void onChanged() {
        ToastHelper2.getInstance().showToast(ESApplication.getInstance(), 1);
    }
}
