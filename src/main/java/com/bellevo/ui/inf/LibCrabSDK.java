/*
 * Offers an init entry point that takes the Application and a debug flag; its body performs no
 * work.
 */
package com.bellevo.ui.inf;

import android.app.Application;

public class LibCrabSDK {

    public static void init(Application application, boolean isDebug) {
    }

}
