/*
 * Holds no state of its own. The one shared instance carries out a reset in a fixed order: stop
 * the clone first, clear the flag, then call back on the caller's thread.
 */
package com.pelvorix.vbox.helper.utils;

import android.content.Context;

import com.bellevo.ui.inf.LibAppPluginOps;

import cynotra.android.app.ActivityThread;

/**
 * Puts a cloned package back into a clean running state: the clone is stopped and the one-time
 * native-library copy (ClientUtils.copyNativeLibs, flag "check_so") runs again on its next start.
 */
public class PackageStateManager {
    private static final PackageStateManager INSTANCE = new PackageStateManager();

    public static PackageStateManager get() {
        return INSTANCE;
    }

    /**
     * onDone, when given, runs once the state is reset.
     */
    public void reset(String packageName, Runnable onDone) {
        LibAppPluginOps.forceStopApp(packageName);
        Context context = ActivityThread.currentApplication.call();
        // apply writes to disk in the background, but in-process reads see false at once, so
        // onDone can rely on the new value.
        context.getSharedPreferences("check_so", 0).edit().putBoolean("check_so", false).apply();
        if (onDone != null) {
            onDone.run();
        }
    }
}
