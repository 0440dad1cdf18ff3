/*
 * Observer passed to scanDir: cancellation check, result callback, and check frequency.
 */
package com.pelvorix.vbox.client.iohook;

public interface IScanObserver {
    boolean isCancled();

    void onResult(int virusId, long hook);

    int checkFrequency();
}
