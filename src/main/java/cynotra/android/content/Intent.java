/*
 * Mirrors android.content.Intent with handles for an IBinder putExtra, an IBinder getter by key
 * and the backing extras Bundle.
 */
package cynotra.android.content;

import android.os.Bundle;
import android.os.IBinder;

import cynotra.OpenMethodParams;
import cynotra.CynoTraClass;
import cynotra.CynoTraMethod;
import cynotra.CynoTraObject;

@SuppressWarnings({"rawtypes", "JavaReflectionMemberAccess"})
public class Intent {

    public static Class<?> TYPE = CynoTraClass.load(Intent.class, android.content.Intent.class);

    // Inside this class the simple name Intent means this mirror class, so that is the return type
    // argument; the framework Intent is written fully qualified.
    @OpenMethodParams({String.class, IBinder.class})
    public static CynoTraMethod<Intent> putExtra;
    @OpenMethodParams(String.class)
    public static CynoTraMethod<IBinder> getIBinderExtra;
    public static CynoTraObject<Bundle> mExtras;
}
