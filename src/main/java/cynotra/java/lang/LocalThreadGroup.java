/*
 * Holds static CynoTraObject handles typed for a ThreadGroup's group list and parent, with TYPE
 * taken from CynoTraClass.load on ThreadGroup.
 */
package cynotra.java.lang;

import java.util.List;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class LocalThreadGroup {
    public static Class<?> TYPE = CynoTraClass.load(LocalThreadGroup.class, ThreadGroup.class);

	public static CynoTraObject<List<ThreadGroup>> groups;
	public static CynoTraObject<ThreadGroup> parent;
}
