/*
 * Calls one instance method of the target class by reflection. The method is found once, when load
 * runs.
 */
package cynotra;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * An instance method of the target class, found by name (and @OpenMethodParams). Failures
 * return null.
 */
public class CynoTraMethod<T> {
    private final Method method;

    public CynoTraMethod(Class<?> cls, Field mirrorField) throws NoSuchMethodException {
        // findMethod throws when no method matches, so a non-null holder always has a method.
        method = CynoTraClass.findMethod(cls, mirrorField);
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            // Primitive results come back boxed. An exception thrown by the target method is
            // caught here too, so null can mean an error or a real null result.
            return (T) method.invoke(receiver, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
