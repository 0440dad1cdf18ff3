/*
 * Mirrors the IBackupManager binder interface and its nested Stub, exposing a static asInterface
 * that turns one IBinder into an IInterface.
 */
package cynotra.android.app.backup;

import android.os.IBinder;
import android.os.IInterface;

import cynotra.OpenMethodParams;
import cynotra.CynoTraClass;
import cynotra.CynoTraStaticMethod;

public class IBackupManager {
    public static Class<?> TYPE = CynoTraClass.load(IBackupManager.class, "android.app.backup.IBackupManager");

    public static class Stub {
        public static Class<?> TYPE = CynoTraClass.load(Stub.class, "android.app.backup.IBackupManager$Stub");

        @OpenMethodParams(IBinder.class)
        public static CynoTraStaticMethod<IInterface> asInterface;
    }
}
