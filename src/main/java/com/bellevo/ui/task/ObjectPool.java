/*
 * Keeps up to a fixed number of reusable objects in an array of slots, all guarded by a lock on
 * that array. acquire takes the first filled slot, release fills the first empty slot, and clear
 * drops the array.
 */
package com.bellevo.ui.task;

public class ObjectPool<T> {

    protected Object[] slots;

    public ObjectPool(int capacity) {
        slots = new Object[capacity];
    }

    /**
     * Returns null when every slot is empty, and also after clear(), because the null array makes
     * the synchronized statement throw.
     */
    public T acquire() {
        try {
            synchronized (slots) {
                int N = slots.length;
                for (int i = 0; i < N; i++) {
                    if (null != slots[i]) {
                        @SuppressWarnings("unchecked")
                        T item = (T) slots[i];
                        slots[i] = null;
                        return item;
                    }
                }
            }
        } catch (Exception e) {
            // pool already cleared, nothing to hand out
        }
        return null;
    }

    /**
     * When all slots are full the object is not kept; after clear() the thrown exception is
     * printed instead.
     */
    public void release(T object) {
        try {
            synchronized (slots) {
                int N = slots.length;
                for (int i = 0; i < N; i++) {
                    if (null == slots[i]) {
                        slots[i] = object;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        if (slots != null) {
            synchronized (slots) {
                slots = null;
            }
        }
    }
}
