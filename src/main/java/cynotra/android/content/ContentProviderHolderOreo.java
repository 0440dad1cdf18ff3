/*
 * Mirrors android.app.ContentProviderHolder, looked up by name though this mirror sits in the
 * content package, with handles for its ProviderInfo, its provider interface and its
 * noReleaseNeeded flag.
 */
package cynotra.android.content;

import android.content.pm.ProviderInfo;
import android.os.IInterface;

import cynotra.CynoTraBoolean;
import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class ContentProviderHolderOreo {
    public static Class<?> TYPE =
            CynoTraClass.load(ContentProviderHolderOreo.class, "android.app.ContentProviderHolder");

    public static CynoTraObject<ProviderInfo> info;
    public static CynoTraObject<IInterface> provider;
    public static CynoTraBoolean noReleaseNeeded;
}
