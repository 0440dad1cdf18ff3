/*
 * Gives the activity manager interface's Class; it declares no holders.
 */
package cynotra.android.app;

import cynotra.CynoTraClass;

public class IActivityManager {
    public static Class<?> TYPE = CynoTraClass.load(IActivityManager.class, "android.app.IActivityManager");
}
