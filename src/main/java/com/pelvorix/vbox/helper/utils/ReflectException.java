/*
 * Unchecked wrapper for reflection failures that carries the underlying cause.
 */
package com.pelvorix.vbox.helper.utils;

public class ReflectException extends RuntimeException {
    public ReflectException(String message, Throwable e) {
        super(message, e);
    }

    public ReflectException(Throwable reason) {
        super(reason);
    }
}
