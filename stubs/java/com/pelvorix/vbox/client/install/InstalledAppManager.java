// Stand-in for the engine core's installed-app service: a view of the clone registry.
package com.pelvorix.vbox.client.install;

import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.server.esservice.pm.PackageSettingsManager;

import java.util.List;

public class InstalledAppManager {
    private static final InstalledAppManager INSTANCE = new InstalledAppManager();

    public static InstalledAppManager getInstance() {
        return INSTANCE;
    }

    public List<EsInstalledApkInfo> queryInstalledApps(int userId, int flags) {
        return PackageSettingsManager.getInfos(userId);
    }
}
