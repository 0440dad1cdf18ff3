/*
 * Gives read access to the Downloads provider's COLUMN_DELETED constant.
 */
package cynotra.android.providers;

import cynotra.CynoTraClass;
import cynotra.CynoTraStaticObject;

/**
 * Mirrors android.provider.Downloads.Impl.
 */
public class Downloads {
    /**
     * Class.forName takes the nested class's binary name, with $ before Impl.
     */
    public static Class<?> TYPE = CynoTraClass.load(Downloads.class, "android.provider.Downloads$Impl");

    public static CynoTraStaticObject<String> COLUMN_DELETED;
}
