/*
 * Mirrors android.content.ClipboardManager by class literal, holding a handle for a static
 * sService field and one for a static getService method, both typed IInterface.
 */
package cynotra.android.content;

import android.os.IInterface;

import cynotra.CynoTraClass;
import cynotra.CynoTraStaticMethod;
import cynotra.CynoTraStaticObject;

/**
 * 设备系统剪贴板管理类
 */
public class ClipboardManager {
    public static Class<?> TYPE = CynoTraClass.load(ClipboardManager.class, android.content.ClipboardManager.class);

    public static CynoTraStaticObject<IInterface> sService;
    public static CynoTraStaticMethod<IInterface> getService;
}
