/*
 * Holds only the Class of android.content.IContentProvider, looked up by name.
 */
package cynotra.android.content;

import cynotra.CynoTraClass;

public class IContentProvider {
    public static Class<?> TYPE = CynoTraClass.load(IContentProvider.class, "android.content.IContentProvider");
}
