/*
 * Listener with argument-free success and failure notifications; outcomes carry no data.
 */
package com.pelvorix.vbox.main.update;

public interface Callback {
    void onSuccess();
    void onFailure();
}
