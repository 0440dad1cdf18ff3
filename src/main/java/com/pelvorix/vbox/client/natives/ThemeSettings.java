/*
 * Finds Camera's hidden native_setup method by scanning its declared methods and makes it
 * callable, and init must run before cameraNativeSetup is read.
 */
package com.pelvorix.vbox.client.natives;

import android.hardware.Camera;

import java.lang.reflect.Method;

/**
 * Native framework methods the engine calls directly.
 */
public class ThemeSettings {
    /** Camera's native_setup, or null where the framework has none. */
    public static Method cameraNativeSetup;

    public static void init() {
        for (Method m : Camera.class.getDeclaredMethods()) {
            // The first method with this name is kept, whatever its parameters are.
            if ("native_setup".equals(m.getName())) {
                m.setAccessible(true);
                cameraNativeSetup = m;
                break;
            }
        }
    }
}
