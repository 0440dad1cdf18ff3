/*
 * Mirrors the IJobScheduler binder interface and its nested Stub; the Stub handle asInterface
 * takes a single IBinder and returns an IInterface.
 */
package cynotra.android.app.job;

import android.os.IBinder;
import android.os.IInterface;

import cynotra.OpenMethodParams;
import cynotra.CynoTraClass;
import cynotra.CynoTraStaticMethod;

public class IJobScheduler {
    public static Class<?> TYPE =
            CynoTraClass.load(IJobScheduler.class, "android.app.job.IJobScheduler");

    public static class Stub {
        public static Class<?> TYPE =
                CynoTraClass.load(Stub.class, "android.app.job.IJobScheduler$Stub");

        @OpenMethodParams(IBinder.class)
        public static CynoTraStaticMethod<IInterface> asInterface;
    }
}
