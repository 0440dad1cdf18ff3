/*
 * Holds only the Class of ActivityResultItem; its two name pieces join into one constant at
 * compile time.
 */
package cynotra.android.app.servertransaction;

import cynotra.CynoTraClass;

public class ActivityResultItem {
    public static Class<?> TYPE =
            CynoTraClass.load(ActivityResultItem.class, "android.app.servertransaction" + ".ActivityResultItem");
}
