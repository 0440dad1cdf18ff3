/*
 * A third ClipboardManager mirror, declaring an sService field through CynoTraObject instead of
 * CynoTraStaticObject.
 */
package cynotra.android.content;

import android.os.IInterface;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class ClipboardManagerOreoSamsung {
    public static Class<?> TYPE =
            CynoTraClass.load(ClipboardManagerOreoSamsung.class, android.content.ClipboardManager.class);

    public static CynoTraObject<IInterface> sService;
}
