// Stand-in for the engine core's per-process client state: which cloned package the current calls come from.
package com.pelvorix.vbox.client;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.server.esservice.pm.PackageSettingsManager;

import java.util.List;

public class ThemeBase {
    private static final ThemeBase INSTANCE = new ThemeBase();
    private static volatile String callingPackage;

    public static ThemeBase get() {
        return INSTANCE;
    }

    /** The cloned package calls are made for; the host's own package when none was set. */
    public static String getCurrentPackage() {
        String pkg = callingPackage;
        return pkg != null ? pkg : ProcessManager.get().getHostPackageName();
    }

    public void setCallingPackage(String packageName) {
        callingPackage = packageName;
    }

    public AppChecker getAppChecker() {
        return new AppChecker();
    }

    /** Tells whether packages belong to this engine: the host or its clones. */
    public static class AppChecker {
        public boolean isAllowed(List<String> packages) {
            if (packages == null || packages.isEmpty()) {
                return false;
            }
            for (String pkg : packages) {
                if (!pkg.equals(ProcessManager.get().getHostPackageName())
                        && PackageSettingsManager.getPackageSetting(pkg) == null) {
                    return false;
                }
            }
            return true;
        }
    }
}
