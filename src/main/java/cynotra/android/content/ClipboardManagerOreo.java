/*
 * Mirrors ClipboardManager again, here with a handle named mService rather than the static
 * sService of ClipboardManager.
 */
package cynotra.android.content;

import android.os.IInterface;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class ClipboardManagerOreo {
    public static Class<?> TYPE =
            CynoTraClass.load(ClipboardManagerOreo.class, android.content.ClipboardManager.class);

    public static CynoTraObject<IInterface> mService;
}
