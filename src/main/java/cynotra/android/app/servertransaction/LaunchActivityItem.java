/*
 * Mirrors android.app.servertransaction.LaunchActivityItem by name, with handles for the Intent
 * and ActivityInfo it carries.
 */
package cynotra.android.app.servertransaction;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class LaunchActivityItem {
    public static Class<?> TYPE =
            CynoTraClass.load(LaunchActivityItem.class, "android.app.servertransaction" + ".LaunchActivityItem");

    public static CynoTraObject<Intent> mIntent;
    public static CynoTraObject<ActivityInfo> mInfo;
}
