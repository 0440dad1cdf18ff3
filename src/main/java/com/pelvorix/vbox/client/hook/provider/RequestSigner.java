/*
 * Runs a hooked call in three steps. beforeCall may supply a result, then the real method runs
 * through the given MethodHook or by reflection, and afterCall may replace what it returned.
 * result and hasResult are shared per instance, so invoke is synchronized and resets both on
 * entry.
 */
package com.pelvorix.vbox.client.hook.provider;

import android.content.Context;

import java.lang.reflect.Method;

public class RequestSigner {

    private static final String TAG = "OverrideMethodH";
    private Object result = null;
    private boolean hasResult = false;

    /**
     * Takes effect only when beforeCall also returns true.
     */
    protected void setResult(Object object) {
        this.result = object;
        hasResult = true;
    }

    protected boolean beforeCall(Object who, Method method, Object[] args, Context context) {
        return false;
    }

    protected Object afterCall(Object who, Method method, Object[] args, Object rawObj, Context context) {
        return rawObj;
    }

    // a result set in beforeCall short-circuits the real call
    public final synchronized Object invoke(Object who, Method method, Object[] args, Context context, MethodHook rawHook) throws Throwable {
        hasResult = false;
        result = null;
        if (beforeCall(who, method, args, context)) {
            // A true return without setResult still runs the real call.
            if (hasResult) return result;
        }
        Object rawResult = null;
        if (rawHook != null)
            rawResult = rawHook.call(who, method, args, context);
        else {
            rawResult = method.invoke(who, args);
        }
        return afterCall(who, method, args, rawResult, context);
    }
}
