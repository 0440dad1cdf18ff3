/*
 * Provides a default hook whose call step invokes the real method, plus hooks that replace a
 * String argument with the package name of the context passed in before the call is made.
 */
package com.pelvorix.vbox.client.hook.provider;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * A hook on one binder method. By itself it lets the call through unchanged; subclasses change
 * the arguments in beforeCall, answer the call there, or change the result in afterCall.
 */
public class MethodHook extends RequestSigner {

    /** Makes the real call on the hooked object. */
    public Object call(Object who, Method method, Object[] args, Context context) throws Throwable {
        // Exceptions thrown by the real method arrive wrapped in InvocationTargetException.
        return method.invoke(who, args);
    }

    public static MethodHook createDefault() {
        return new MethodHook();
    }

    /** Puts the host package in place of the caller's package given as the last argument. */
    public static MethodHook replaceLastPackage() {
        return new ReplacePackageArg(-1);
    }

    /**
     * Puts the host package in place of the String argument at the given index; -1 is the last
     * argument.
     */
    public static class ReplacePackageArg extends MethodHook {
        private final int index;

        public ReplacePackageArg(int index) {
            this.index = index;
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, Context context) {
            if (args != null && args.length > 0) {
                // A negative index counts from the end, so with three arguments -1 gives 2 and -2
                // gives 1.
                int i = index < 0 ? args.length + index : index;
                // Indexes out of range and arguments that are not Strings, null included, are left
                // alone.
                if (i >= 0 && i < args.length && args[i] instanceof String) {
                    // The array is changed in place, so the call that follows receives the
                    // replaced package name.
                    args[i] = context.getPackageName();
                }
            }
            return super.beforeCall(who, method, args, context);
        }
    }
}
