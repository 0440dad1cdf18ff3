/*
 * Calls one static method of the target class by reflection. The method is found once, when load
 * runs.
 */
package cynotra;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A static method of the target class, found by name (and @OpenMethodParams). Failures return
 * null.
 */
public class CynoTraStaticMethod<T> {
    private final Method method;

    public CynoTraStaticMethod(Class<?> cls, Field mirrorField) throws NoSuchMethodException {
        method = CynoTraClass.findMethod(cls, mirrorField);
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            // Receiver is null because the method is static. Exceptions from the target, including
            // failures while it is called, come back as null.
            return (T) method.invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
