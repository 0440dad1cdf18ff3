/*
 * Wraps a content provider so that each listed call carries a fixed package name, given at
 * construction, as its first argument in place of the caller's. One PackageArgHook is registered
 * per method name. call is added only from API 18, and refresh only when FeatureUtils reports
 * support. For query, the real method is first tried once inside beforeCall so that a query that
 * throws yields a null result rather than an exception.
 */
package com.pelvorix.vbox.client.hook.provider;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.pelvorix.vbox.client.hook.base.ThemeSettings;
import com.pelvorix.vbox.helper.utils.FeatureUtils;

import java.lang.reflect.Method;

public class PackageOverrideHook extends ThemeSettings {

    public static final String HOOK_NAME = "ContentProvider";
    private String overridePackage;

    public PackageOverrideHook(Context hostContext, IInterface baseInterface, String overridePackage) {
        super(hostContext, baseInterface, HOOK_NAME);
        this.overridePackage = overridePackage;
    }

    @Override
    protected void registerHooks() {
        hooks.put("query", new PackageArgHook());
        hooks.put("insert", new PackageArgHook());
        hooks.put("bulkInsert", new PackageArgHook());
        hooks.put("delete", new PackageArgHook());
        hooks.put("update", new PackageArgHook());
        hooks.put("openFile", new PackageArgHook());
        hooks.put("openAssetFile", new PackageArgHook());
        hooks.put("applyBatch", new PackageArgHook());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            hooks.put("call", new PackageArgHook());
        }
        hooks.put("canonicalize", new PackageArgHook());
        hooks.put("uncanonicalize", new PackageArgHook());
        hooks.put("openTypedAssetFile", new PackageArgHook());
        if (FeatureUtils.supportsRefresh()){
            hooks.put("refresh", new PackageArgHook());
        }
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    private class PackageArgHook extends MethodHook {

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, Context context) {
            // String packageName
            if (args != null && args.length > 0 && (args[0] == null || (args[0] instanceof String))) {
                args[0] = overridePackage;
            }
            if("query".equals(method.getName())) {
                // The probe's return value is discarded. When it succeeds, control continues to
                // the base beforeCall.
                try {
                    // a failing query yields a null result instead of an exception
                    method.invoke(who, args);
                } catch (Exception e) {
                    setResult(null);
                    return true;
                }
            }
            return super.beforeCall(who, method, args, context);
        }
    }
}
