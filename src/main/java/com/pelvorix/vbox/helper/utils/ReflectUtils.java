/*
 * Resolves members from the wrapped object's runtime class upward through its superclasses.
 * Methods and constructors are matched by name, argument count and the runtime types of the
 * arguments. Each member found is made accessible before use. call keeps chaining by wrapping each
 * result, while get(name) and invoke hand back a typed value.
 */
package com.pelvorix.vbox.helper.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Fluent reflection over an object, or over a class for its static members and constructors.
 * Private members of superclasses are found too. Failures throw ReflectException.
 */
public class ReflectUtils {
    private final Object object;
    private final Class<?> type;
    /**
     * True when the wrapped object is itself a Class. Members are then looked up on that class and
     * used with a null receiver, so only static ones work.
     */
    private final boolean isClass;

    private ReflectUtils(Object object) {
        this.object = object;
        this.isClass = object instanceof Class;
        // Wrapping null leaves type null, so any later member lookup fails with
        // NullPointerException rather than ReflectException.
        this.type = object == null ? null : isClass ? (Class<?>) object : object.getClass();
    }

    public static ReflectUtils on(Object object) {
        return new ReflectUtils(object);
    }

    /**
     * The wrapped object.
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    /**
     * Unchecked cast: a wrong target type fails only where the caller assigns the result, with
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        try {
            return (T) findField(name).get(isClass ? null : object);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    public ReflectUtils set(String name, Object value) {
        try {
            findField(name).set(isClass ? null : object, value);
            return this;
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Calls the method and wraps its result.
     */
    public ReflectUtils call(String name, Object... args) {
        // A method returning void or null yields a wrapper around null, whose get() returns null.
        return on(method(name, args).invoke());
    }

    public <T> T invoke(String name, Object[] args) {
        return method(name, args).invoke();
    }

    public MethodCall method(String name, Object... args) {
        return new MethodCall(findMethod(name, args), isClass ? null : object, args);
    }

    /**
     * A new instance of the wrapped class, wrapped.
     */
    public ReflectUtils create(Object[] args) {
        // Only constructors declared on the wrapped class itself are tried. The first whose
        // parameters accept args is used, in whatever order getDeclaredConstructors returns them.
        for (Constructor<?> ctor : type.getDeclaredConstructors()) {
            if (matches(ctor.getParameterTypes(), args)) {
                try {
                    ctor.setAccessible(true);
                    // An exception thrown inside the constructor arrives wrapped in
                    // InvocationTargetException, then in ReflectException.
                    return on(ctor.newInstance(args));
                } catch (Exception e) {
                    throw new ReflectException(e);
                }
            }
        }
        throw new ReflectException("no constructor of " + type.getName(), null);
    }

    public static String getMethodDetails(Method method) {
        StringBuilder sb = new StringBuilder();
        sb.append(method.getDeclaringClass().getName()).append('.').append(method.getName()).append('(');
        Class<?>[] params = method.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(params[i].getSimpleName());
        }
        return sb.append(')').toString();
    }

    private Field findField(String name) {
        // The nearest declaration wins: a field redeclared in a subclass hides the superclass one
        // of the same name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new ReflectException("no field " + name + " in " + type.getName(), null);
    }

    private Method findMethod(String name, Object[] args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // The most derived class is searched first and the first match wins. When several
                // overloads accept the same arguments, the one taken depends on getDeclaredMethods
                // order. For a wrapped Class, instance methods are skipped.
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)
                        && (!isClass || Modifier.isStatic(m.getModifiers()))) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new ReflectException("no method " + name + " in " + type.getName(), null);
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        int count = args == null ? 0 : args.length;
        if (types.length != count) {
            return false;
        }
        // A null argument fits any reference parameter but no primitive one. Primitives compare
        // through their wrapper types, so an Integer matches an int parameter but not a long one,
        // since there is no widening.
        for (int i = 0; i < count; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == boolean.class) return Boolean.class;
        if (t == long.class) return Long.class;
        if (t == float.class) return Float.class;
        if (t == double.class) return Double.class;
        if (t == byte.class) return Byte.class;
        if (t == short.class) return Short.class;
        if (t == char.class) return Character.class;
        return Void.class;
    }

    /**
     * A method found by method(name, args), ready to be invoked with those arguments.
     */
    public static class MethodCall {
        private final Method method;
        private final Object receiver;
        private final Object[] args;

        MethodCall(Method method, Object receiver, Object[] args) {
            this.method = method;
            this.receiver = receiver;
            this.args = args;
        }

        @SuppressWarnings("unchecked")
        public <T> T invoke() {
            try {
                // Exceptions from the invoked method arrive as InvocationTargetException and are
                // wrapped again, so the original sits two causes deep.
                return (T) method.invoke(receiver, args);
            } catch (Exception e) {
                throw new ReflectException(e);
            }
        }
    }
}
