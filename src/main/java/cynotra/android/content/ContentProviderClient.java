/*
 * Mirrors ContentProviderClient by class literal, holding a handle for its mContentProvider field
 * typed IInterface.
 */
package cynotra.android.content;

import android.os.IInterface;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class ContentProviderClient {
    public static Class Class =
            CynoTraClass.load(ContentProviderClient.class, android.content.ContentProviderClient.class);

    public static CynoTraObject<IInterface> mContentProvider;
}
