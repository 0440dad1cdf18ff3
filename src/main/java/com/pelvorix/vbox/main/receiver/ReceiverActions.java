/*
 * Groups the shortcut broadcast action and extra names, taking their values from
 * AppChangedReceiver.
 */
package com.pelvorix.vbox.main.receiver;

public class ReceiverActions {


    public interface ShortcutAction {
        String REMOVE_ACTION = AppChangedReceiver.REMOVE_ACTION;
        String ADD_ACTION = AppChangedReceiver.ADD_ACTION;
        String PACKAGE_NAME_EXTRA = AppChangedReceiver.PACKAGE_NAME_EXTRA;
    }
}
