/*
 * Mirrors android.content.ContentProviderNative by name; its asInterface handle takes one IBinder
 * and yields an IInterface for the provider.
 */
package cynotra.android.content;

import android.os.IBinder;
import android.os.IInterface;

import cynotra.OpenMethodParams;
import cynotra.CynoTraClass;
import cynotra.CynoTraStaticMethod;

@SuppressWarnings("JavaReflectionMemberAccess")
public class ContentProviderNative {
    public static Class<?> TYPE =
            CynoTraClass.load(ContentProviderNative.class, "android.content.ContentProviderNative");

    @OpenMethodParams(IBinder.class)
    public static CynoTraStaticMethod<IInterface> asInterface;
}
