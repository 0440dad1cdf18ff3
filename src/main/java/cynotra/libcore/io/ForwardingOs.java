/*
 * Binds TYPE by class name to libcore.io.ForwardingOs and declares an Object-typed CynoTraObject
 * handle named os.
 */
package cynotra.libcore.io;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class ForwardingOs {
    public static Class<?> TYPE = CynoTraClass.load(ForwardingOs.class, "libcore.io.ForwardingOs");

	public static CynoTraObject<Object> os;
}
