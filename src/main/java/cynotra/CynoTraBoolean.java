/*
 * Reads and writes one boolean field of a target class by reflection. Any failure reads as false
 * or is dropped.
 */
package cynotra;

import java.lang.reflect.Field;

/**
 * A boolean field of the target class. Failures read as false.
 */
public class CynoTraBoolean {
    private final Field field;

    public CynoTraBoolean(Class<?> cls, Field mirrorField) throws NoSuchFieldException {
        // The target field is found by the mirror field's name, searching up the superclass chain.
        // If it is missing, the exception makes load leave this holder null.
        field = CynoTraClass.findField(cls, mirrorField.getName());
    }

    public boolean get(Object obj) {
        try {
            // A null or wrong-class obj, or a field that is not a boolean, lands in the catch and
            // reads as false.
            return field.getBoolean(obj);
        } catch (Exception e) {
            return false;
        }
    }

    public void set(Object obj, boolean value) {
        try {
            field.setBoolean(obj, value);
        } catch (Exception e) {
            // ignored
        }
    }
}
