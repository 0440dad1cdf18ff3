/*
 * Adapts Property to float values: subclasses implement the primitive setFloat(), and the final
 * boxed set() unboxes the value into it.
 */
package com.nineoldandroids.util;

/**
 * Float-typed property whose boxed set() forwards to setFloat().
 */
public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    public abstract void setFloat(T object, float value);

    @Override
    public final void set(T object, Float value) {
        // Unboxing a null value throws NullPointerException here.
        setFloat(object, value.floatValue());
    }
}
