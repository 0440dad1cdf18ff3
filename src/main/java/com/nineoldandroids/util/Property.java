/*
 * Names a typed value read from objects of type T through the abstract get. A property is
 * read-only unless a subclass overrides isWritable and set: set throws
 * UnsupportedOperationException. create builds a ReflectiveProperty for a target class.
 */
package com.nineoldandroids.util;

public abstract class Property<T, V> {

    private final String name;

    private final Class<V> type;

    public static <T, V> Property<T, V> create(Class<T> targetClass, Class<V> propertyClass, String property) {
        return new ReflectiveProperty<>(targetClass, propertyClass, property);
    }

    public Property(Class<V> type, String name) {
        this.name = name;
        this.type = type;
    }

    public boolean isWritable() {
        return false;
    }

    public void set(T object, V value) {
        throw new UnsupportedOperationException("Property " + getName() + " is read-only");
    }

    public String getName() {
        return name;
    }

    public Class<V> getType() {
        return type;
    }

    public abstract V get(T object);
}
