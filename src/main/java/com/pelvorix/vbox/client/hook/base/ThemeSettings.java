/*
 * Wraps a binder interface in a dynamic proxy, building one proxy per hook object. Hooks are
 * registered lazily, on the first getProxy call. After that, every call on the proxy is looked up
 * by method name. While isEnabled is true, a matching MethodHook handles the call with the real
 * object and the host context, and otherwise the call goes straight to the real object.
 */
package com.pelvorix.vbox.client.hook.base;

import android.content.Context;
import android.os.IInterface;

import com.pelvorix.vbox.client.hook.provider.MethodHook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the content provider hooks: a proxy over the provider's binder interface that sends
 * each call whose method name has a hook in {@link #hooks} through that hook.
 */
public abstract class ThemeSettings {
    /**
     * Hooks are keyed by method name only, so all overloads of one name share a hook.
     */
    protected final Map<String, MethodHook> hooks = new HashMap<>();
    protected final Context hostContext;
    protected final IInterface base;
    protected final String name;
    private IInterface proxy;

    public ThemeSettings(Context hostContext, IInterface base, String name) {
        this.hostContext = hostContext;
        this.base = base;
        this.name = name;
    }

    protected abstract void registerHooks();

    protected abstract boolean isEnabled();

    /** The hooked interface; the hooks are registered on the first request. */
    public synchronized IInterface getProxy() {
        // Because the method is synchronized, registration and proxy creation happen once even
        // when several threads ask at the same time.
        if (proxy == null) {
            registerHooks();
            proxy = (IInterface) Proxy.newProxyInstance(base.getClass().getClassLoader(),
                    allInterfaces(base.getClass()), new InvocationHandler() {
                        @Override
                        public Object invoke(Object p, Method method, Object[] args) throws Throwable {
                            // isEnabled is asked on every call, so a subclass can turn its hooks
                            // on and off after the proxy is made.
                            MethodHook hook = isEnabled() ? hooks.get(method.getName()) : null;
                            try {
                                if (hook != null) {
                                    return hook.invoke(base, method, args, hostContext, null);
                                }
                                return method.invoke(base, args);
                            } catch (InvocationTargetException e) {
                                // Unwraps the reflective wrapper so that callers see the real
                                // object's own exception, such as a RemoteException, and not
                                // InvocationTargetException.
                                throw e.getCause();
                            }
                        }
                    });
        }
        return proxy;
    }

    /**
     * Collects the interfaces of the class and of all its superclasses, each once and in order,
     * because getInterfaces alone leaves out inherited ones.
     */
    static Class<?>[] allInterfaces(Class<?> type) {
        java.util.LinkedHashSet<Class<?>> set = new java.util.LinkedHashSet<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            java.util.Collections.addAll(set, c.getInterfaces());
        }
        return set.toArray(new Class<?>[0]);
    }
}
