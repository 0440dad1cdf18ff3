/*
 * Passes the given listener unchanged to the ListenerRegistry constructor and adds nothing else.
 */
package com.pelvorix.vbox.client.hook.provider;

public class RegistryHook extends ListenerRegistry {
    public RegistryHook(Object listener) {
        super(listener);
    }
}
