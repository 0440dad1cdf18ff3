/*
 * Mirrors android.app.admin.DevicePolicyManager, looked up by name, and holds a handle typed
 * IInterface for its mService field.
 */
package cynotra.android.app.admin;

import android.os.IInterface;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

@SuppressWarnings("rawtypes")
public class DevicePolicyManager {
    
    public static Class<?> Class = CynoTraClass.load(DevicePolicyManager.class, "android.app.admin.DevicePolicyManager");

    public static CynoTraObject<IInterface> mService;
}
