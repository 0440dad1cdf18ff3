/*
 * Mirrors ApplicationInfo so its primaryCpuAbi field can be read and written.
 */
package cynotra.android.content.pm;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class ApplicationInfoL {
    public static Class<?> TYPE = CynoTraClass.load(ApplicationInfoL.class, android.content.pm.ApplicationInfo.class);

    public static CynoTraObject<String> primaryCpuAbi;
}
