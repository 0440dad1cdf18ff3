/*
 * Empty event type with no fields; only its class carries meaning to receivers.
 */
package com.pelvorix.vbox.main.home.placeholder;

public class AppsChangedEvent {
    public AppsChangedEvent() {
    }
}
