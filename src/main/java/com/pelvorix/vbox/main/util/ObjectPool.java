/*
 * Keeps up to a fixed number of objects in an array of slots, with each access locked on that
 * array. take empties and returns the first filled slot, or returns null if none is filled. put
 * fills the first empty slot and drops the object when no slot is free.
 */
package com.pelvorix.vbox.main.util;

/**
 * 对象池
 */
public class ObjectPool<T> {

    protected Object[] items;

    public ObjectPool(int size) {
        items = new Object[size];
    }

    @SuppressWarnings("unchecked")
    public T take() {
        try {
            synchronized (items) {
                int size = items.length;
                for (int i = 0; i < size; i++) {
                    if (items[i] != null) {
                        T object = (T) items[i];
                        items[i] = null;
                        return object;
                    }
                }
                return null;
            }
        } catch (Exception e) {

        }
        return null;
    }

    public void put(T object) {
        try {
            synchronized (items) {
                int size = items.length;
                for (int i = 0; i < size; i++) {
                    if (items[i] == null) {
                        items[i] = object;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After release, take and put lock on a null field, which throws NullPointerException; take
     * then returns null and put prints the stack trace.
     */
    public void release() {
        if (items != null) {
            synchronized (items) {
                items = null;
            }
        }
    }

}
