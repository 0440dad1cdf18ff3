/*
 * Records one activity of a clone's task: the component it runs, the token that identifies it, and
 * a finished flag that other code sets. dump writes the component and the flag to the debug log
 * under the tag "ActivityRecord".
 */
package com.pelvorix.vbox.server.esservice.am;

import android.content.ComponentName;
import android.os.IBinder;

import com.pelvorix.vbox.helper.utils.EsLog;

/**
 * One activity in a clone's task: its component, its token, and whether it has finished.
 */
public class ThemeSettings {
    private static final String TAG = "ActivityRecord";

    public final ComponentName component;
    public final IBinder token;
    /**
     * Starts false. Nothing in this class sets it.
     */
    public boolean finished;

    public ThemeSettings(ComponentName component, IBinder token) {
        this.component = component;
        this.token = token;
    }

    public void dump(String prefix) {
        // A null prefix becomes two tabs. The token is not logged.
        String p = prefix == null ? "\t\t" : prefix;
        EsLog.d(TAG, "%scomponent = %s", p, component);
        EsLog.d(TAG, "%sfinished = %s", p, finished);
    }
}
