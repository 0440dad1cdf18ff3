/*
 * Turns the engine's install and uninstall callbacks into signals for the host UI. An install only
 * posts an AppsChangedEvent. An uninstall first broadcasts the shortcut-removal action with the
 * package name, then posts the same event.
 */
package com.pelvorix.vbox.main.request;

import android.content.Context;
import android.content.Intent;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.main.home.placeholder.AppsChangedEvent;
import com.pelvorix.vbox.main.receiver.ReceiverActions;
import com.pelvorix.vbox.main.util.EventBusUtils;

/**
 * Server-side listener of the engine's install and uninstall requests: the home list is told to
 * refresh, and an uninstalled clone's shortcut is removed.
 */
public class AppRequestHandler implements LibAppPluginOps.ApkRequestListener {

    /**
     * Used only to send the shortcut-removal broadcast.
     */
    private final Context context;

    public AppRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestInstall(String pkg, String path, boolean update, boolean needAsync, String desc) {
        // Every argument is ignored; the event names no package, and the update, async and
        // description flags have no effect here.
        EventBusUtils.post2(new AppsChangedEvent());
    }

    @Override
    public void onRequestUninstall(String pkg) {
        // The package goes in PACKAGE_NAME_EXTRA, so the REMOVE_ACTION broadcast names the clone
        // whose shortcut is removed.
        Intent shortcutIntent = new Intent(ReceiverActions.ShortcutAction.REMOVE_ACTION);
        shortcutIntent.putExtra(ReceiverActions.ShortcutAction.PACKAGE_NAME_EXTRA, pkg);
        context.sendBroadcast(shortcutIntent);
        EventBusUtils.post2(new AppsChangedEvent());
    }
}
