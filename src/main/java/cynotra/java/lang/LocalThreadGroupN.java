/*
 * Holds static CynoTraObject handles typed for a ThreadGroup parent, a ThreadGroup array and an
 * Integer count, plus a Class value from CynoTraClass.load.
 */
package cynotra.java.lang;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class LocalThreadGroupN {
    public static Class<?> Class = CynoTraClass.load(LocalThreadGroupN.class, ThreadGroup.class);

	public static CynoTraObject<ThreadGroup> parent;
	public static CynoTraObject<ThreadGroup[]> groups;
	public static CynoTraObject<Integer> ngroups;
}
