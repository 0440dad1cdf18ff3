/*
 * Passes every value through unchanged, so callers get back exactly the string they hand in.
 */
package com.fenrolia.space.config;

/**
 * The keys and remote values are kept encoded; no decoder ships here, so the value is handed on
 * as it is.
 */
public class SecurityUtils {

    public static String decode(String value) {
        return value;
    }
}
