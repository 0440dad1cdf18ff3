/*
 * Binds TYPE by class name to libcore.io.Os and declares no handles.
 */
package cynotra.libcore.io;

import cynotra.CynoTraClass;

public class Os {
    public static Class<?> TYPE = CynoTraClass.load(Os.class, "libcore.io.Os");
}
