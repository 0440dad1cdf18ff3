/*
 * Mirrors android.app.Notification and its nested Builder; the Builder mirror holds a handle for a
 * static recoverBuilder taking a Context and then a Notification.
 */
package cynotra.android.app;

import android.content.Context;

import cynotra.OpenMethodParams;
import cynotra.CynoTraClass;
import cynotra.CynoTraStaticMethod;

public class NotificationN {
    /**
     * The field is named Class, yet Class<?> still means java.lang.Class, because Java keeps type
     * and field names apart.
     */
    public static Class<?> Class = CynoTraClass.load(NotificationN.class, android.app.Notification.class);

    public static class Builder {
        public static Class<?> Class = CynoTraClass.load(Builder.class, android.app.Notification.Builder.class);

        @OpenMethodParams({Context.class, android.app.Notification.class})
        public static CynoTraStaticMethod<android.app.Notification.Builder> recoverBuilder;
    }
}
