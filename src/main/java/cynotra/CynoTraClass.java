/*
 * Links mirror classes to hidden platform classes by reflection. A mirror declares a static Class
 * TYPE that calls load, plus static holder fields named after the target's members. load builds
 * one holder per field through the holder's (Class, Field) constructor. That constructor finds the
 * member with findField or findMethod; paramTypes and realType turn @OpenMethodParams into real
 * parameter types. A holder whose member is missing throws, so its field stays null. Callers must
 * null-check holders before using them.
 */
package cynotra;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills a mirror class's static holder fields (CynoTraObject, CynoTraMethod, ...) with the
 * members of the same name in the target class. A member that is not found leaves its holder null.
 */
public class CynoTraClass {
    /**
     * Maps each holder type to its (Class, Field) constructor. load looks up a field's declared
     * type here, so only these exact classes count as holders.
     */
    private static final Map<Class<?>, Constructor<?>> HOLDERS = new HashMap<Class<?>, Constructor<?>>();

    static {
        try {
            HOLDERS.put(CynoTraObject.class, CynoTraObject.class.getConstructor(Class.class, Field.class));
            HOLDERS.put(CynoTraStaticObject.class, CynoTraStaticObject.class.getConstructor(Class.class, Field.class));
            HOLDERS.put(CynoTraInt.class, CynoTraInt.class.getConstructor(Class.class, Field.class));
            HOLDERS.put(CynoTraBoolean.class, CynoTraBoolean.class.getConstructor(Class.class, Field.class));
            HOLDERS.put(CynoTraMethod.class, CynoTraMethod.class.getConstructor(Class.class, Field.class));
            HOLDERS.put(CynoTraStaticMethod.class, CynoTraStaticMethod.class.getConstructor(Class.class, Field.class));
            HOLDERS.put(CynoTraConstructor.class, CynoTraConstructor.class.getConstructor(Class.class, Field.class));
        } catch (NoSuchMethodException e) {
            // A holder type without the (Class, Field) constructor fails class initialization, so
            // every mirror that calls load fails with it.
            throw new IllegalStateException(e);
        }
    }

    public static Class<?> load(Class<?> mirror, String targetName) {
        try {
            // A class-name lookup that fails returns null, so the mirror's TYPE is null and all
            // its holders stay null.
            return load(mirror, Class.forName(targetName));
        } catch (Throwable e) {
            return null;
        }
    }

    public static Class<?> load(Class<?> mirror, Class<?> target) {
        if (target == null) {
            return null;
        }
        // This runs inside the mirror's static initializer, from its TYPE field. Holder fields
        // declared after TYPE must have no initializer, or that initializer would run later and
        // overwrite what was set here.
        for (Field field : mirror.getDeclaredFields()) {
            // Generics are erased, so a CynoTraObject<IBinder> field has the type CynoTraObject
            // and matches. TYPE itself has the type Class and is skipped.
            Constructor<?> holder = HOLDERS.get(field.getType());
            if (holder == null || !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                // newInstance wraps a holder constructor's NoSuchFieldException or
                // NoSuchMethodException in InvocationTargetException. The catch takes that too and
                // leaves the field null.
                field.set(null, holder.newInstance(target, field));
            } catch (Throwable e) {
                // the target has no such member
            }
        }
        return target;
    }

    static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // Walks from cls up through its superclasses and returns the first declared field with
        // that name. A subclass field hides a superclass field of the same name.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * The parameter types from @OpenMethodParams, or null when the field has none.
     */
    static Class<?>[] paramTypes(Field mirrorField) {
        OpenMethodParams params = mirrorField.getAnnotation(OpenMethodParams.class);
        if (params == null) {
            return null;
        }
        // The types are replaced in a clone, so the array the annotation returned stays unchanged.
        Class<?>[] types = params.value().clone();
        for (int i = 0; i < types.length; i++) {
            types[i] = realType(types[i]);
        }
        return types;
    }

    private static Class<?> realType(Class<?> type) {
        // A class in the cynotra packages stands for its target. Its public static TYPE field is
        // read first, then a field named Class. For example, cynotra.android.app.Activity becomes
        // android.app.Activity. Reading the field runs the mirror's static initializer, so its
        // load has run. If the mirror's TYPE is null, the mirror class itself is returned.
        if (type.getName().startsWith("cynotra.")) {
            for (String name : new String[]{"TYPE", "Class"}) {
                try {
                    Object real = type.getField(name).get(null);
                    if (real instanceof Class) {
                        return (Class<?>) real;
                    }
                } catch (Exception e) {
                    // no such field
                }
            }
        }
        return type;
    }

    static Method findMethod(Class<?> cls, Field mirrorField) throws NoSuchMethodException {
        String name = mirrorField.getName();
        Class<?>[] types = paramTypes(mirrorField);
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            // With declared types, each class in the chain must match the name and the exact
            // parameter types. A miss moves on to the superclass.
            if (types != null) {
                try {
                    Method m = c.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException e) {
                    continue;
                }
            }
            // Without types, the first declared method with the name is taken. With overloads,
            // which one that is depends on reflection's method order.
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        // interfaces (the IInterface mirrors)
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && (types == null || java.util.Arrays.equals(types, m.getParameterTypes()))) {
                return m;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
