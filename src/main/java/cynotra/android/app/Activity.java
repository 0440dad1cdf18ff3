/*
 * Mirrors android.app.Activity so code can read an activity's mToken field.
 */
package cynotra.android.app;

import android.os.IBinder;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class Activity {
    public static Class<?> TYPE = CynoTraClass.load(Activity.class, android.app.Activity.class);

    public static CynoTraObject<IBinder> mToken;
}
