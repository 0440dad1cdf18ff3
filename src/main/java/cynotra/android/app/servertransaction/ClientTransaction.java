/*
 * Mirrors android.app.servertransaction.ClientTransaction by name, exposing its callback list as a
 * List of plain Objects and a getActivityToken method yielding an IBinder.
 */
package cynotra.android.app.servertransaction;

import android.os.IBinder;

import java.util.List;

import cynotra.CynoTraClass;
import cynotra.CynoTraMethod;
import cynotra.CynoTraObject;

@SuppressWarnings({"unchecked", "JavaReflectionMemberAccess"})
public class ClientTransaction {
    public static Class<?> TYPE =
            CynoTraClass.load(ClientTransaction.class, "android.app.servertransaction.ClientTransaction");

    public static CynoTraObject<List<Object>> mActivityCallbacks;
    public static CynoTraMethod<IBinder> getActivityToken;
}
