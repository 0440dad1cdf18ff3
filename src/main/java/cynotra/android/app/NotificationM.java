/*
 * Mirrors android.app.Notification by class literal and holds handles, typed as Icon, for its
 * small and large icon fields.
 */
package cynotra.android.app;

import android.graphics.drawable.Icon;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

public class NotificationM {
    
    public static Class<?> TYPE = CynoTraClass.load(NotificationM.class, android.app.Notification.class);

    public static CynoTraObject<Icon> mSmallIcon;
    public static CynoTraObject<Icon> mLargeIcon;
}
