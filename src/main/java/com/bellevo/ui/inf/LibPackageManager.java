/*
 * Static pass-through that looks up PackageInfo for a package name, uid and flags through
 * RequestSigner.get().
 */
package com.bellevo.ui.inf;

import android.content.pm.PackageInfo;

import com.pelvorix.vbox.client.manager.RequestSigner;

public class LibPackageManager {

    public static PackageInfo getPackageInfo(String packageName, int uid, int flags) {
        return RequestSigner.get().getPackageInfo(packageName, uid, flags);
    }
}
