package com.pelvorix.vbox.main.util;

/**
 * The global preference store under the name its billing callers use.
 */
public class AppConfig extends PreferenceHelper {
    private AppConfig() {
        super(null);
    }
}
