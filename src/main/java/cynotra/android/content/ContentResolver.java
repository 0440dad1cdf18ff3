/*
 * Mirrors android.content.ContentResolver by class literal, with a handle typed IInterface for its
 * static sContentService field.
 */
package cynotra.android.content;

import android.os.IInterface;

import cynotra.CynoTraClass;
import cynotra.CynoTraStaticObject;

@SuppressWarnings("JavaReflectionMemberAccess")
public class ContentResolver {
    public static Class<?> TYPE = CynoTraClass.load(ContentResolver.class, android.content.ContentResolver.class);

    public static CynoTraStaticObject<IInterface> sContentService;
}
