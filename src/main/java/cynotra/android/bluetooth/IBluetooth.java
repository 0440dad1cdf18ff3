/*
 * Mirrors the IBluetooth binder interface and its Stub, whose asInterface handle converts one
 * IBinder into an IInterface.
 */
package cynotra.android.bluetooth;

import android.os.IBinder;
import android.os.IInterface;

import cynotra.OpenMethodParams;
import cynotra.CynoTraClass;
import cynotra.CynoTraStaticMethod;

public class IBluetooth {
    public static Class<?> TYPE = CynoTraClass.load(IBluetooth.class, "android.bluetooth.IBluetooth");

    public static class Stub {
        public static Class<?> TYPE = CynoTraClass.load(Stub.class, "android.bluetooth.IBluetooth$Stub");

        @OpenMethodParams(IBinder.class)
        public static CynoTraStaticMethod<IInterface> asInterface;
    }
}
