/*
 * Carries an SDK failure as a checked exception whose message is the error code, so callers read
 * that code through getMessage().
 */
package com.caltavik.auro.vsdk.Exception;

/**
 * An SDK failure; the message is the error code ("101" empty list, "105" HTTP, "107" packets,
 * "108" offline, "109" I/O, "110" blocked, or the server's own code).
 */
public class SDKErrorException extends Exception {
    public SDKErrorException(String code) {
        super(code);
    }
}
