package com.fenrolia.space;

import com.pelvorix.vbox.main.lock.AppLockSharePreferences;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric makes a new Application per test; the app's lock-prefs singleton refuses a second init. */
public abstract class AdsAppTestBase {
    @BeforeClass
    public static void clearBeforeClass() {
        ReflectionHelpers.setStaticField(AppLockSharePreferences.class, "instance", null);
    }

    @After
    public void clearAppSingletons() {
        clearBeforeClass();
    }
}
