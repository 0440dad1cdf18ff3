/*
 * Checks that the target class declares a constructor with the annotated parameter types. If it
 * does not, the constructor throws and the holder field stays null.
 */
package cynotra;

import java.lang.reflect.Field;

/**
 * A constructor of the target class with the @OpenMethodParams types (none: the no-argument
 * one). Nothing here calls one, so the holder only marks that the target has it.
 */
public class CynoTraConstructor<T> {
    public CynoTraConstructor(Class<?> cls, Field mirrorField) throws NoSuchMethodException {
        Class<?>[] types = CynoTraClass.paramTypes(mirrorField);
        cls.getDeclaredConstructor(types == null ? new Class<?>[0] : types);
    }
}
