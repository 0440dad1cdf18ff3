/*
 * Reads and writes one instance field of the target class by reflection. A missing field leaves
 * the holder null.
 */
package cynotra;

import java.lang.reflect.Field;

/**
 * An instance field of the target class. Failures read as null.
 */
public class CynoTraObject<T> {
    private final Field field;

    public CynoTraObject(Class<?> cls, Field mirrorField) throws NoSuchFieldException {
        field = CynoTraClass.findField(cls, mirrorField.getName());
    }

    @SuppressWarnings("unchecked")
    public T get(Object obj) {
        try {
            // The cast is unchecked. A value of another type fails only where the caller uses it
            // as T.
            return (T) field.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    public void set(Object obj, T value) {
        try {
            // A null receiver, wrong value type or final field ends in the catch, and the field
            // keeps its old value.
            field.set(obj, value);
        } catch (Exception e) {
            // ignored
        }
    }
}
