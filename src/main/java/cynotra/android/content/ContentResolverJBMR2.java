/*
 * Mirrors ContentResolver by class literal and holds a handle for its mPackageName String field.
 */
package cynotra.android.content;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class ContentResolverJBMR2 {
    public static Class Class = CynoTraClass.load(ContentResolverJBMR2.class, android.content.ContentResolver.class);

    public static CynoTraObject<String> mPackageName;
}
