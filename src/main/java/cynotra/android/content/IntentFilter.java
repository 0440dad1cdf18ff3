/*
 * Mirrors android.content.IntentFilter by class literal and exposes its mActions field as a List
 * of Strings.
 */
package cynotra.android.content;

import java.util.List;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

@SuppressWarnings("rawtypes")
public class IntentFilter {
    public static Class Class = CynoTraClass.load(IntentFilter.class, android.content.IntentFilter.class);

    public static CynoTraObject<List<String>> mActions;
}
