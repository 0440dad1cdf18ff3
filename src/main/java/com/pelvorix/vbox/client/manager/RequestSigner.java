/*
 * A single shared entry point that forwards package and application lookups for a user's space to
 * PackageManagerProxy.
 */
package com.pelvorix.vbox.client.manager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.pelvorix.vbox.server.esservice.pm.PackageManagerProxy;

/**
 * A clone's side of the engine's package manager: packages as they are installed in a user's
 * space.
 */
public class RequestSigner {
    private static final RequestSigner INSTANCE = new RequestSigner();

    public static RequestSigner get() {
        return INSTANCE;
    }

    public PackageInfo getPackageInfo(String packageName, int userId, int flags) {
        // The two methods take userId and flags in different orders, and this one passes them on
        // in the proxy's order of name, flags, user, so callers must mind which of the two they
        // call.
        return PackageManagerProxy.get().getPackageInfo(packageName, flags, userId);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        return PackageManagerProxy.get().getApplicationInfo(packageName, flags, userId);
    }
}
