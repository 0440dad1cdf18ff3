package cynotra;

import java.lang.reflect.Field;

/**
 * An int field of the target class. Failures read as 0.
 */
public class CynoTraInt {
    private final Field field;

    public CynoTraInt(Class<?> cls, Field mirrorField) throws NoSuchFieldException {
        field = CynoTraClass.findField(cls, mirrorField.getName());
    }

    public int get(Object obj) {
        try {
            return field.getInt(obj);
        } catch (Exception e) {
            return 0;
        }
    }

    public void set(Object obj, int value) {
        try {
            field.setInt(obj, value);
        } catch (Exception e) {
            // ignored
        }
    }
}
