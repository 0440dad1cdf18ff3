/*
 * Mirrors the IRestrictionsManager binder interface and its Stub; the Stub's asInterface handle
 * takes a single IBinder and returns an IInterface.
 */
package cynotra.android.content;

import android.os.IBinder;
import android.os.IInterface;

import cynotra.OpenMethodParams;
import cynotra.CynoTraClass;
import cynotra.CynoTraStaticMethod;

public class IRestrictionsManager {
    public static Class<?> TYPE = CynoTraClass.load(IRestrictionsManager.class, "android.content.IRestrictionsManager");

    public static class Stub {
        public static Class<?> TYPE = CynoTraClass.load(Stub.class, "android.content.IRestrictionsManager$Stub");

        @OpenMethodParams(IBinder.class)
        public static CynoTraStaticMethod<IInterface> asInterface;
    }
}
