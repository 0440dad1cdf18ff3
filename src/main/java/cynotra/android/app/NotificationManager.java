/*
 * Mirrors android.app.NotificationManager, loaded by name at run time, with one handle for a
 * static service field and one for a static service getter.
 */
package cynotra.android.app;

import android.os.IInterface;

import cynotra.CynoTraClass;
import cynotra.CynoTraStaticMethod;
import cynotra.CynoTraStaticObject;

/**
 * 通知管理类
 */
public class NotificationManager {
    
    public static Class<?> TYPE = CynoTraClass.load(NotificationManager.class, "android.app.NotificationManager");
    public static CynoTraStaticObject<IInterface> sService;
    public static CynoTraStaticMethod<IInterface> getService;
}
