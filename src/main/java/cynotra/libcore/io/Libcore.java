/*
 * Binds TYPE by class name to libcore.io.Libcore and declares an Object-typed CynoTraStaticObject
 * handle named os.
 */
package cynotra.libcore.io;

import cynotra.CynoTraClass;
import cynotra.CynoTraStaticObject;

public class Libcore {
    public static Class<?> TYPE = CynoTraClass.load(Libcore.class, "libcore.io.Libcore");

    public static CynoTraStaticObject<Object> os;
}
