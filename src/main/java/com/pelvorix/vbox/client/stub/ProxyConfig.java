/*
 * Holds process-wide settings for proxy components and builds their names from a slot index. The
 * name builders read the mutable static fields when they are called, so changing
 * PROXY_ACTIVITY_CLASS, PROXY_CONTENT_PROVIDER_CLASS, PROXY_DIALOG_CLASS or PROXY_NAME_PREFIX
 * changes every name produced after that.
 */
package com.pelvorix.vbox.client.stub;

import java.util.Locale;

public class ProxyConfig {
    public static final boolean ACTIVE = true;
    public static String CLONE_ARM32_PACKAGE = "com.dualspace.multiple.accounts.tool.appclone.arm32";
    public static String CLONE_ARM64_PACKAGE = "com.dualspace.multiple.accounts.tool.appclone.arm64";
    public static String CLONE_PACKAGE = "com.dualspace.multiple.accounts.tool.appclone";
    public static final boolean DEBUG = false;
    public static int INDEX_BASE = 0;
    public static int MAX_ACTIVITIES = 50;
    public static int MAX_PROVIDERS = 50;
    public static String PROXY_ACTIVITY_CLASS = ProxyActivity.class.getName();
    public static String PROXY_CONTENT_PROVIDER_CLASS =
            ProxyContentProvider.class.getName();
    public static String PROXY_DIALOG_CLASS = ProxyDialog.class.getName();
    public static final boolean PROXY_ENABLED = true;
    public static String PROXY_JOB_CLASS = ProxyJob.class.getName();
    public static String PROXY_NAME_PREFIX = "client_proxy_";
    public static final String PROXY_PREFIX = "client_proxy_";
    public static String[] PRESERVED_PACKAGES = {"com.google.android.gms"};
    public static int PROCESS_SLOTS = 16;
    public static boolean SKIP_CHECK = false;
    public static String UI_RESOLVER_ACTIVITY_CLASS = UiResolverActivity.class.getName();
    public static boolean USE_FAKE_ID = false;
    public static boolean VERIFY_ENABLED = true;

    /**
     * Appends "$Activity" and the index to the proxy activity class name, so index 3 gives that
     * class name followed by "$Activity3". Locale.ENGLISH keeps the digits Western whatever the
     * device locale is.
     */
    public static String activityProxyName(int index) {
        return String.format(Locale.ENGLISH, "%s$Activity%d", PROXY_ACTIVITY_CLASS, index);
    }

    /**
     * Same pattern as activityProxyName but with "$Provider", so index 0 gives the provider class
     * name followed by "$Provider0".
     */
    public static String providerProxyName(int index) {
        return String.format(Locale.ENGLISH,
                "%s$Provider%d",
                PROXY_CONTENT_PROVIDER_CLASS,
                index);
    }

    /**
     * Joins PROXY_NAME_PREFIX and the index with no separator, so index 7 gives "client_proxy_7"
     * while the prefix keeps its default.
     */
    public static String proxyName(int index) {
        return String.format(Locale.ENGLISH, "%s%d", PROXY_NAME_PREFIX, index);
    }

    public static String dialogProxyName(int i) {
        return String.format(Locale.ENGLISH, "%s$Dialog%d", new Object[]{PROXY_DIALOG_CLASS, Integer.valueOf(i)});
    }
}
