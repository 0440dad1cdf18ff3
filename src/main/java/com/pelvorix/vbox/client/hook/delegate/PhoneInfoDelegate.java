package com.pelvorix.vbox.client.hook.delegate;

/**
 * Set through LibAppPluginOps by an app that wants to change what clones see; the engine keeps it.
 */
public interface PhoneInfoDelegate {
}
