/*
 * Mirrors the IContentService binder interface and its nested Stub, exposing asInterface to wrap
 * one IBinder in an IInterface.
 */
package cynotra.android.content;

import android.os.IBinder;
import android.os.IInterface;

import cynotra.OpenMethodParams;
import cynotra.CynoTraClass;
import cynotra.CynoTraStaticMethod;

public class IContentService {
    public static Class<?> TYPE = CynoTraClass.load(IContentService.class, "android.content.IContentService");

    public static class Stub {
        public static Class<?> TYPE = CynoTraClass.load(Stub.class, "android.content.IContentService$Stub");

        @OpenMethodParams(IBinder.class)
        public static CynoTraStaticMethod<IInterface> asInterface;
    }
}
