/*
 * Mirrors the hidden ActivityThread, whose static methods give the current thread object and
 * application. getProcessName is called on an ActivityThread instance.
 */
package cynotra.android.app;

import android.app.Application;

import cynotra.CynoTraClass;
import cynotra.CynoTraMethod;
import cynotra.CynoTraStaticMethod;

public class ActivityThread {
    /**
     * Loaded by name because the class is not part of the public SDK.
     */
    public static Class<?> TYPE = CynoTraClass.load(ActivityThread.class, "android.app.ActivityThread");

    public static CynoTraStaticMethod<Object> currentActivityThread;

    public static CynoTraStaticMethod<Application> currentApplication;

    public static CynoTraMethod<String> getProcessName;
}
