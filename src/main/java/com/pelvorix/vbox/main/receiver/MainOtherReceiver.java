/*
 * Turns two floating-menu broadcasts from the clone assistant into one stored boolean. A delete
 * action writes false, an open action writes true, and any other action leaves "flotview_switch"
 * unchanged.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.helper.assistant.AssistantActions;
import com.pelvorix.vbox.main.util.PreferenceHelper;

/**
 * Keeps the host's "flotview_switch" in step when the assistant in a clone opens or deletes its
 * floating menu.
 */
public class MainOtherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action constants are the receivers of equals, so a null action matches neither
        // branch and nothing is written.
        String action = intent.getAction();
        if (AssistantActions.ActionNames.ACTION_FLOAT_SHOW_DELETE.equals(action)) {
            PreferenceHelper.getInstance().putBoolean("flotview_switch", false);
        } else if (AssistantActions.ActionNames.ACTION_FLOAT_SHOW_OPEN.equals(action)) {
            PreferenceHelper.getInstance().putBoolean("flotview_switch", true);
        }
    }
}
