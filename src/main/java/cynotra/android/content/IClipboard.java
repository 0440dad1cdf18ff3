/*
 * Holds only the Class of android.content.IClipboard, looked up by name.
 */
package cynotra.android.content;

import cynotra.CynoTraClass;

/**
 *
 * 设备系统剪贴板服务类
 *
 */
public class IClipboard {
    
    public static Class<?> TYPE = CynoTraClass.load(IClipboard.class, "android.content.IClipboard");
}
