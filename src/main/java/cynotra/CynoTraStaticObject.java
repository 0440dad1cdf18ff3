/*
 * Reads one static field of the target class by reflection. It has no setter.
 */
package cynotra;

import java.lang.reflect.Field;

/**
 * A static field of the target class. Failures read as null.
 */
public class CynoTraStaticObject<T> {
    private final Field field;

    public CynoTraStaticObject(Class<?> cls, Field mirrorField) throws NoSuchFieldException {
        field = CynoTraClass.findField(cls, mirrorField.getName());
    }

    @SuppressWarnings("unchecked")
    public T get() {
        try {
            // No receiver is needed for a static field. A failed read returns null.
            return (T) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
