/*
 * Mirrors PendingIntent by class literal and holds a handle for a getIntent method that yields an
 * Intent.
 */
package cynotra.android.app;

import android.app.PendingIntent;
import android.content.Intent;

import cynotra.CynoTraClass;
import cynotra.CynoTraMethod;

public class PendingIntentJBMR2 {
    public static Class Class = CynoTraClass.load(PendingIntentJBMR2.class, PendingIntent.class);

    public static CynoTraMethod<Intent> getIntent;
}
