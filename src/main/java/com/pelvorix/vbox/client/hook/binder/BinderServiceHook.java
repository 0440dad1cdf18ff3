/*
 * Lets system service hooks use the provider proxy machinery under other names. methodHooks is the
 * same map object as hooks, and registerHooks only runs installHooks, so subclasses fill that map
 * on the first getProxy call.
 */
package com.pelvorix.vbox.client.hook.binder;

import android.content.Context;
import android.os.IInterface;

import com.pelvorix.vbox.client.hook.base.ThemeSettings;
import com.pelvorix.vbox.client.hook.provider.MethodHook;

import java.util.Map;

/**
 * Base of the system service hooks: the same proxy as the provider hooks, with the hooks kept in
 * {@link #methodHooks} and put there by {@link #installHooks()}.
 */
public abstract class BinderServiceHook extends ThemeSettings {
    protected final Map<String, MethodHook> methodHooks = hooks;

    public BinderServiceHook(Context context, IInterface service, String serviceName) {
        super(context, service, serviceName);
    }

    protected abstract void installHooks();

    @Override
    protected void registerHooks() {
        installHooks();
    }
}
