/*
 * Resolves a named property of a class once, at construction, and keeps the Method or Field it
 * finds, so get and set only invoke them. A getter is tried as get+Name and then as is+Name. When
 * a getter exists, the setter must take the getter's return type. When no getter exists, a public
 * field of that name must exist, or construction fails with NoSuchPropertyException.
 */
package com.nineoldandroids.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A property reached through the target class's public getter ("get" or "is" + name) and setter,
 * or else through its public field of that name.
 */
class ReflectiveProperty<T, V> extends Property<T, V> {
    private Method getter;
    private Method setter;
    private Field field;

    ReflectiveProperty(Class<T> targetClass, Class<V> propertyClass, String name) {
        super(propertyClass, name);
        // The name "alpha" gives the suffix "Alpha", so getAlpha, isAlpha and setAlpha are tried,
        // and an empty name throws here at charAt(0).
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[]{"get", "is"}) {
            try {
                // getMethod finds public methods only, inherited ones included, and here it asks
                // for one with no parameters.
                getter = targetClass.getMethod(prefix + suffix);
                break;
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        // A field is looked up only when no getter exists, so a class with a getter but no setter
        // stays read-only even if it also has a public field.
        if (getter == null) {
            try {
                field = targetClass.getField(name);
            } catch (NoSuchFieldException e) {
                throw new NoSuchPropertyException("No accessor method or field found for property with name " + name);
            }
            return;
        }
        try {
            // The setter must take exactly the getter's return type, so a setter declared with a
            // wider or boxed type is not found.
            setter = targetClass.getMethod("set" + suffix, getter.getReturnType());
        } catch (NoSuchMethodException e) {
            // read-only
        }
    }

    @Override
    public boolean isWritable() {
        return setter != null || field != null;
    }

    @Override
    public void set(T object, V value) {
        try {
            if (setter != null) {
                setter.invoke(object, value);
            } else if (field != null) {
                field.set(object, value);
            } else {
                // With neither a setter nor a field the property is read-only, and the call goes
                // to the base class.
                super.set(object, value);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, which is unchecked, so callers of get and
            // set handle no checked exception.
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(T object) {
        try {
            // After construction, getter and field are never both null, so one of them always
            // answers.
            return (V) (getter != null ? getter.invoke(object) : field.get(object));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
