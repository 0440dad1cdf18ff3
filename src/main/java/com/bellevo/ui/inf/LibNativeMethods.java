/*
 * Exposes ThemeSettings: init runs ThemeSettings.init(), and gCameraNativeSetup returns the Method
 * held in its static cameraNativeSetup field.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.natives.ThemeSettings;

import java.lang.reflect.Method;

public class LibNativeMethods {

    public static void init() {
        ThemeSettings.init();
    }

    public static Method gCameraNativeSetup() {
        return ThemeSettings.cameraNativeSetup;
    }
}
