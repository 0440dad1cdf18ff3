/*
 * Uses reflection on reflection to reach VMRuntime.setHiddenApiExemptions and exempt every hidden
 * API signature for the whole process. Releases before P have no such checks, so on them the
 * method passes straight through.
 */
package com.fr.ut;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lifts the hidden-API restrictions (Android P and later) for this process, so the engine can
 * reach framework internals.
 */
public class FixRef {

    /** Returns false when the runtime refused. */
    public static boolean fixSeal(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        try {
            // The lookups that follow are made through forName and getDeclaredMethod taken as
            // Method objects, so they are done by the framework's own Class methods and not by
            // this class.
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions", new Class[]{String[].class});
            // The single prefix "L" matches every class member signature, since every class type
            // descriptor begins with L, so all hidden members become reachable.
            setExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
