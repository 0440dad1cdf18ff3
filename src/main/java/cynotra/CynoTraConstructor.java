package cynotra;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * A constructor of the target class with the @OpenMethodParams types (none: the no-argument
 * one). Failures return null.
 */
public class CynoTraConstructor<T> {
    private final Constructor<?> ctor;

    public CynoTraConstructor(Class<?> cls, Field mirrorField) throws NoSuchMethodException {
        Class<?>[] types = CynoTraClass.paramTypes(mirrorField);
        ctor = cls.getDeclaredConstructor(types == null ? new Class<?>[0] : types);
        ctor.setAccessible(true);
    }

    @SuppressWarnings("unchecked")
    public T newInstance(Object... args) {
        try {
            return (T) ctor.newInstance(args);
        } catch (Throwable e) {
            return null;
        }
    }
}
