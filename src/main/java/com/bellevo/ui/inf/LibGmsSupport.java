/*
 * Static pass-throughs to HookRegistry.HostInfo. They check whether a package is in the GMS
 * family, ask whether Google services need upgrading, and trigger that upgrade for a user id.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.hook.HookRegistry.HostInfo;

public class LibGmsSupport {

    public static boolean isGmsFamilyPackage(String pkgName) {
        return HostInfo.isGmsFamilyPackage(pkgName);
    }

    public static boolean googleServiceNeedUpgrade() {
        return HostInfo.googleServiceNeedUpgrade();
    }

    public static void upgreadeGoogleService(int userId) {
        HostInfo.upgradeGoogleService(userId);
    }

}
