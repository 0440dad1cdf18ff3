/*
 * Declares one no-argument hook, onChanged, that implementers receive as a change notification.
 */
package com.pelvorix.vbox.server.esservice.am;

public interface ActivityCallback {
    void onChanged();
}
