/*
 * Checks that the target has a field with the mirror field's name. If it does not, the holder
 * stays null.
 */
package cynotra;

import java.lang.reflect.Field;

/**
 * An int field of the target class. Nothing here reads or writes one, so the holder only marks
 * that the target has the field.
 */
public class CynoTraInt {
    public CynoTraInt(Class<?> cls, Field mirrorField) throws NoSuchFieldException {
        CynoTraClass.findField(cls, mirrorField.getName());
    }
}
