package com.pelvorix.vbox.main;

import com.pelvorix.vbox.main.lock.AppLockSharePreferences;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app under test: Robolectric starts a new ESApplication for each test in one JVM, where a
 * real phone starts a new process. After each test, the once-per-process singleton that refuses a
 * second init is cleared, as a new process would have it.
 */
public class TestESApplication extends ESApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Field instance = AppLockSharePreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
