/*
 * Single-method generic callback, so a lambda can be passed wherever one is expected.
 */
package com.pelvorix.vbox.main.abs;

/**
 * Hands one result back to the caller.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
