/*
 * Mirrors android.app.SystemServiceRegistry, looked up by name, and holds a handle to its
 * SYSTEM_SERVICE_FETCHERS map, typed as a raw HashMap.
 */
package cynotra.android.app;

import java.util.HashMap;

import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

/**
 * 提供给使用者根据名称获取系统服务的注册类
 */
public class SystemServiceRegistry {
    
    public static Class<?> TYPE = CynoTraClass.load(SystemServiceRegistry.class,"android.app.SystemServiceRegistry");
    public static CynoTraObject<HashMap> SYSTEM_SERVICE_FETCHERS;
}
