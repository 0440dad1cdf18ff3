/*
 * Recognises assistant actions by the shared "ACTION_ASSISTANT_AUTO" prefix, both on a single
 * Intent and across all the actions an IntentFilter declares. Each constant in ActionNames begins
 * with that prefix, so each one passes either check.
 */
package com.pelvorix.vbox.helper.assistant;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.Iterator;

public class AssistantActions {


    public interface ActionNames {
        String ACTION_AUTO = "ACTION_ASSISTANT_AUTO";
        String ACTION_FLOAT_SHOW_DELETE = "ACTION_ASSISTANT_AUTO_FLOAT_SUPER_SHOW_DELETE";
        String ACTION_FLOAT_SHOW_OPEN = "ACTION_ASSISTANT_AUTO_FLOAT_SUPER_SHOW_OPEN";
        String ACTION_SHARE_SUCCESS = "ACTION_ASSISTANT_AUTO_SHARE_SUCESS";
    }

    /**
     * Returns false for a null intent or an intent with no action. Any action starting with the
     * prefix matches, not only the listed constants.
     */
    public static boolean isAssistantIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        return intent.getAction().startsWith("ACTION_ASSISTANT_AUTO");
    }

    /**
     * A filter with no actions gives a null iterator and returns false. Null actions are skipped,
     * and the loop stops at the first action that carries the prefix.
     */
    public static boolean hasAssistantAction(IntentFilter intentFilter) {
        if (intentFilter == null || intentFilter.actionsIterator() == null) {
            return false;
        }
        Iterator<String> actionsIterator = intentFilter.actionsIterator();
        while (actionsIterator.hasNext()) {
            String next = actionsIterator.next();
            if (next != null && next.startsWith("ACTION_ASSISTANT_AUTO")) {
                return true;
            }
        }
        return false;
    }
}
