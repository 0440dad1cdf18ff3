/*
 * Adapts Property to int values: subclasses implement the primitive setInt(), and the final boxed
 * set() unboxes the value into it.
 */
package com.nineoldandroids.util;

/**
 * Integer-typed property whose boxed set() forwards to setInt().
 */
public abstract class IntProperty<T> extends Property<T, Integer> {

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    public abstract void setInt(T object, int value);

    @Override
    public final void set(T object, Integer value) {
        // Unboxing a null value throws NullPointerException here.
        setInt(object, value.intValue());
    }
}
