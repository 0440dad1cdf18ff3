/*
 * Linear searches over arrays: by equality, by exact runtime class, by array element type, from a
 * start index, or by nth or last match. Each returns -1 when nothing matches or the array is null.
 * findByClass and findArrayByClass build on the class searches to pull one argument out of an
 * Object array, and checkOffsetAndCount validates a slice of an array.
 */
package com.pelvorix.vbox.helper.utils;

import com.pelvorix.vbox.helper.sysprop.ObjectUtils;

/**
 * 数组及类的查找操作的工具类
 */
public class ArrayUtils {
    
    public static <T> boolean contains(T[] a, T item) {
        // -1 is indexOf's "not found" value, which it also returns for a null array.
        return indexOf(a, item) != -1;
    }
    
    public static boolean containsInt(int[] a, int item) {
        if (a == null) {
            return false;
        }
        
        for (int test : a) {
            if (test == item) {
                return true;
            }
        }
        
        return false;
    }
    public static <T> int indexOf(T[] a, T item) {
        if (a == null) {
            return -1;
        }
        
        for (int i = 0; i < a.length; i++) {
            // Equality is delegated to ObjectUtils.equals, and the first matching index wins.
            if (ObjectUtils.equals(a[i], item)) {
                return i;
            }
        }
        
        return -1;
    }

    public static int indexOfClass(Class<?>[] a, Class<?> item) {
        if (a == null) {
            return -1;
        }

        for (int i = 0; i < a.length; i++) {
            // Identity comparison, so a subclass or an interface of item does not match.
            if (a[i] == item) {
                return i;
            }
        }

        return -1;
    }

    public static int indexOfExactClass(Object[] args, Class<?> clazz) {
        if (!isEmpty(args)) {
            int i = -1;

            for (Object obj : args) {
                i++;

                // Null entries are skipped and the class must be exactly clazz; unlike
                // indexOfInstanceFrom, subclasses do not count.
                if (obj != null && clazz == obj.getClass()) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static int indexOfArrayOfClass(Object[] args, Class<?> arrayClazz) {
        if (!isEmpty(args)) {
            int i = -1;

            for (Object obj : args) {
                i++;

                if (obj != null) {
                    Class<?> clazz = obj.getClass();

                    // Only arrays of a reference type qualify, since a primitive array such as
                    // int[] cannot be cast to Object[] and is skipped.
                    if (clazz.isArray() && !clazz.getComponentType().isPrimitive()) {
                        Object[] array = (Object[]) obj;

                        if (array.length > 0) {
                            // The first element's runtime class stands for the whole array. It is
                            // compared with arrayClazz and then with each superclass, but never
                            // with interfaces. Example: a first element of type Integer matches
                            // Number or Object but not Comparable.
                            clazz = array[0].getClass();

                            if (clazz == arrayClazz) {
                                return i;
                            }

                            while (true) {
                                clazz = clazz.getSuperclass();

                                if (clazz != null) {
                                    if (clazz == arrayClazz) {
                                        return i;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return -1;
    }

    public static int indexOfClassFrom(Class<?>[] a, Class<?> item, int start) {
        if (a == null) {
            return -1;
        }

        // A start at or past a.length finds nothing and returns -1.
        for (int i = start; i < a.length; i++) {
            if (item == a[i]) {
                return i;
            }
        }

        return -1;
    }

    public static int indexOfInstanceFrom(Object[] a, Class<?> item, int start) {
        if (a == null) {
            return -1;
        }

        for (int i = start; i < a.length; i++) {
            // isInstance is false for null, so null entries never match, while subclasses of item
            // do.
            if (item.isInstance(a[i])) {
                return i;
            }
        }

        return -1;
    }

    public static int indexOfClassNth(Object[] args, Class<?> clazz, int nth) {
        if (!isEmpty(args)) {
            int i = -1;

            for (Object obj : args) {
                i++;

                // 在目标参数列表中，目标索引的位置的目标类型的实例，和设定的是完全匹配的
                if (obj != null && obj.getClass() == clazz) {
                    // nth counts exact-class matches. Example: with nth 2 and args {String,
                    // Integer, String}, nth drops to 1 at index 0 and to 0 at index 2, so 2 is
                    // returned. An nth of 0 or less returns the first match.
                    nth--;

                    if (nth <= 0) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    public static int lastIndexOfClass(Object[] args, Class<?> clazz) {
        if (!isEmpty(args)) {
            int i = args.length;

            // The scan runs from the end, so the highest index with an exact class match wins.
            while (i > 0) {
                Object obj = args[--i];
                
                if (obj != null && obj.getClass() == clazz) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static <T> boolean isEmpty(T[] a) {
        return a == null || a.length == 0;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> T findByClass(Object[] args, Class<?> clazz) {
        // 类型精确匹配的情况下
        int argIndex = indexOfExactClass(args, clazz);
        
        // The cast is unchecked, so a caller that assigns the result to the wrong type gets a
        // ClassCastException at its own call site.
        return argIndex != -1 ? (T) args[argIndex] : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T findArrayByClass(Object[] args, Class<?> elementClazz) {
        int argIndex = indexOfArrayOfClass(args, elementClazz);
        
        return argIndex != -1 ? (T) args[argIndex] : null;
    }
    
    /**
     * Validate offset and count for an {@code array} of length {@code
     * arrayLength}.
     */
    public static void checkOffsetAndCount(int arrayLength, int offset,
            int count) throws ArrayIndexOutOfBoundsException {
        // (offset | count) is negative exactly when either value is negative, since OR keeps a set
        // sign bit. arrayLength - offset < count avoids the overflow that offset + count could
        // hit. Example: length 10, offset 4, count 7 gives 10 - 4 = 6 < 7, so it throws.
        if ((offset | count) < 0 || offset > arrayLength
                || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(offset);
        }
    }
}
