/*
 * Registers a default MethodHook in the inherited hooks map under each content-provider method
 * name, so calls through the wrapped provider interface pass through the hook layer. The call
 * entry is added only from API 18 up, and isEnabled always reports true. Subclasses such as
 * DownloadProviderHook override registerHooks to fill the same map with hooks that inspect
 * arguments.
 */
package com.pelvorix.vbox.client.hook.provider;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.pelvorix.vbox.client.hook.base.ThemeSettings;

class ContentProviderHook extends ThemeSettings {

    public static final String HOOK_NAME = "ContentProvider";

    public ContentProviderHook(Context hostContext, IInterface base) {
        super(hostContext, base, HOOK_NAME);
    }

    @Override
    protected void registerHooks() {
        hooks.put("query", MethodHook.createDefault());
        hooks.put("insert", MethodHook.createDefault());
        hooks.put("bulkInsert", MethodHook.createDefault());
        hooks.put("delete", MethodHook.createDefault());
        hooks.put("update", MethodHook.createDefault());
        hooks.put("openFile", MethodHook.createDefault());
        hooks.put("openAssetFile", MethodHook.createDefault());
        hooks.put("applyBatch", MethodHook.createDefault());
        // The call method is registered only from API 18 (JELLY_BEAN_MR2) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            hooks.put("call", MethodHook.createDefault());
        }
        hooks.put("canonicalize", MethodHook.createDefault());
        hooks.put("uncanonicalize", MethodHook.createDefault());
        hooks.put("openTypedAssetFile", MethodHook.createDefault());
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }
}
