/*
 * Mirrors the IDevicePolicyManager binder interface and its Stub, whose asInterface handle takes
 * one IBinder and yields the IInterface wrapping it.
 */
package cynotra.android.app.admin;

import android.os.IBinder;
import android.os.IInterface;

import cynotra.OpenMethodParams;
import cynotra.CynoTraClass;
import cynotra.CynoTraStaticMethod;

public class IDevicePolicyManager {
    public static Class<?> Class = CynoTraClass.load(IDevicePolicyManager.class, "android.app.admin.IDevicePolicyManager");

    public static class Stub {
        /**
         * The $ marks the binary name of the nested Stub class, the form a by-name lookup needs.
         */
        public static Class<?> Class = CynoTraClass.load(Stub.class, "android.app.admin.IDevicePolicyManager$Stub");

        @OpenMethodParams(IBinder.class)
        public static CynoTraStaticMethod<IInterface> asInterface;
    }
}
