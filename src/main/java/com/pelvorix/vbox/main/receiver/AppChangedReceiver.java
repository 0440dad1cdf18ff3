/*
 * Keeps the virtual environment's copy of a package in step with host broadcasts about that
 * package being replaced or removed. onReceive takes the package name from the intent data. It
 * passes the ProxyConfig.CLONE_ARM32_PACKAGE package entirely to handleX32Change and ignores
 * packages with no PackageSetting. For a replace, it reinstalls from the host APK path with extra
 * install flags, first running enforceReceiverLimit, which may uninstall the package chosen by
 * pickPackageToRemove. For a removal, it tells shortcut handlers to drop the package and
 * uninstalls it unless the removal is part of a replace.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvorix.vbox.client.hook.HookRegistry;
import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.FeatureUtils;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.packagecache.PackageTables;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.server.esservice.pm.PackageSetting;
import com.pelvorix.vbox.server.esservice.pm.PackageSettingsManager;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class AppChangedReceiver extends BroadcastReceiver {

    /**
     * Actions broadcast to shortcut handlers, with the package name in PACKAGE_NAME_EXTRA;
     * ReceiverActions.ShortcutAction exposes the same values.
     */
    public static String REMOVE_ACTION = "com.pelvorix.vbox.appchanged.remove.action"; //$NON-NLS-1$
    public static String ADD_ACTION = "com.pelvorix.vbox.appchanged.add.action"; //$NON-NLS-1$

    public static String PACKAGE_NAME_EXTRA = "package_name"; //$NON-NLS-1$

    public static final String PACKAGE_SCHEME = "package"; //$NON-NLS-1$

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {


        // Stored so the helper methods can send broadcasts; it is overwritten on every broadcast.
        this.context = context;

        // Package broadcasts carry "package:<name>" data; without data there is no package to act
        // on.
        if (intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        // A true result means the broadcast was fully handled for the ARM32 clone package.
        if (handleX32Change(packageName, intent)){
            return;
        }

        PackageSetting packageSetting = PackageSettingsManager.getPackageSetting(packageName);
        if (packageSetting == null) {
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // Resets the state for user 0, then reinstalls using the install flags recorded for
            // the existing copy.
            packageSetting.setUserState(0, false);
            EsInstalledApkInfo installedApkInfo = LibAppPluginOps.getInstalledAppInfo(packageName, 0);
            if (installedApkInfo != null) {
                installPackage(packageName, installedApkInfo.installFlags);
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // During a replace, REMOVED arrives with EXTRA_REPLACING set and is followed by
            // REPLACED.
            boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            removeInstalledPackage(packageName, isReplacing);
        }
    }

    /**
     * Copies whose install flags include 0x100 are left alone. For any other package, shortcut
     * handlers are told to remove it, and it is uninstalled only when it is not being replaced.
     */
    private void removeInstalledPackage(String packageName, boolean isReplacing) {
        EsInstalledApkInfo installedApkInfo = LibAppPluginOps.getInstalledAppInfo(packageName, 0);
        if (installedApkInfo != null &&
                (installedApkInfo.installFlags & 0x100) != 0) {
            return;
        }
        Intent shortcutIntent = new Intent(ReceiverActions.ShortcutAction.REMOVE_ACTION);
        shortcutIntent.putExtra(PACKAGE_NAME_EXTRA, packageName);
        context.sendBroadcast(shortcutIntent);
        if (!isReplacing)
            LibAppPluginOps.uninstallPackage(packageName, false);
    }

    /**
     * Gets the host ApplicationInfo through the unhooked package manager and returns if the
     * package is missing. It prefers publicSourceDir to sourceDir as the APK path.
     */
    private void installPackage(String packageName, int installFlags) {
        ApplicationInfo info = null;
        try {
            info = LibAppPluginOps.getUnHookPackageManager().getApplicationInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return;
        }

        // The return value is ignored; the install goes ahead whether or not another package was
        // uninstalled.
        enforceReceiverLimit(packageName);

        String path = null;
        if (info.publicSourceDir != null) {
            path = info.publicSourceDir;
        } else {
            path = info.sourceDir;
        }

        if (!TextUtils.isEmpty(path)) {
            // Flags 8 and 4 are always added. 0x400 is added only when the engine is enabled and
            // supported and the package does not have the same runtime.
            installFlags |= 8;
            installFlags |= 4;
            if (LibAppPluginOps.getEngineEnabled() && FeatureUtils.isEngineSupported() && !LibAppPluginOps.hasSameRuntime(packageName)) {
                installFlags |= 0x400;
            }
            LinkedHashMap<String, Integer> pkgs = new LinkedHashMap<>();
            pkgs.put(path, installFlags);
            LibAppPluginOps.installPackages(pkgs, null);
            // Shortcut handlers hear about the package only when its flags include 0x80.
            if ((installFlags & 0x80) != 0) {
                Intent shortcutIntent = new Intent(ReceiverActions.ShortcutAction.ADD_ACTION);
                shortcutIntent.putExtra(PACKAGE_NAME_EXTRA, packageName);
                context.sendBroadcast(shortcutIntent);
            }
        }
    }

    /**
     * Returns true only after uninstalling another package. The excess is the package's receiver
     * count minus its limit; for example, 30 receivers with a limit of 20 gives 10, which is
     * passed to checkReceiverExceedTheLimit. It returns false for a limit of zero or less, no
     * receivers, no excess, nothing to remove, or any exception.
     */
    public static boolean enforceReceiverLimit(String packageName) {
        int limit = LibAppPluginOps.getInstalledApkEnableReceiver(packageName);
        if (limit > 0) {
            try {
                PackageInfo androidPackageInfo = LibAppPluginOps
                        .getUnHookPackageManager().getPackageInfo(packageName,
                                PackageManager.GET_RECEIVERS);
                if (androidPackageInfo.receivers == null)
                    return false;
                int count = androidPackageInfo.receivers.length - limit;
                if (count > 0
                        && LibAppPluginOps.checkReceiverExceedTheLimit(count)) {
                    String removePkg = pickPackageToRemove();
                    EsLog.d("checkReceiver", " find pkg:"
                            + packageName);
                    if (!TextUtils.isEmpty(removePkg)) {
                        LibAppPluginOps.uninstallPackage(removePkg, false);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the first installed, non-reserved app that is absent from the "freq" table. If there
     * is none, it returns the installed app that comes latest in the table's order; if nothing
     * qualifies, it returns null.
     */
    private static String pickPackageToRemove() {
        List<EsInstalledApkInfo> installedPackages = LibAppPluginOps.getInstalledApps(0);
        // The cast keeps LinkedHashMap insertion order, which the backward walk below depends on.
        Map<String, Long> freqPackages = (LinkedHashMap) PackageTables.getPackageNamesByType(ESApplication.getInstance(), "freq");
        String removePackage = null;
        Set<String> installedPackageSet = new HashSet<>();
        for (EsInstalledApkInfo apkInfo : installedPackages) {
            if (HookRegistry.HostInfo.reservedPackages.contains(apkInfo.packageName)) continue;
            // When the first pass finds no candidate, this set ends up holding every non-reserved
            // installed package.
            installedPackageSet.add(apkInfo.packageName);
            if (!freqPackages.containsKey(apkInfo.packageName)) {
                removePackage = apkInfo.packageName;
                break;
            }
        }

        if (TextUtils.isEmpty(removePackage)) {
            // Entries are copied into a list because entry sets cannot be walked backward;
            // listIterator(size) starts past the last entry so that previous() goes from the end.
            ListIterator<Map.Entry<String, Long>> listIterator = new ArrayList<>(freqPackages.entrySet()).listIterator(freqPackages.size());
            while (listIterator.hasPrevious()) {
                Map.Entry<String, Long> entry = listIterator.previous();
                if (installedPackageSet.contains(entry.getKey())) {
                    removePackage = entry.getKey();
                    break;
                }

            }
        }
        return removePackage;
    }

    /**
     * Returns true for the clone package whatever the action, so onReceive stops there; a replace
     * does nothing. On a real removal, every installed app without the same runtime gets a
     * shortcut-removal broadcast and is uninstalled.
     */
    private boolean handleX32Change(String packageName, Intent intent){
        if (ProxyConfig.CLONE_ARM32_PACKAGE.equals(packageName)) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {

            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                boolean isReplacing = intent
                        .getBooleanExtra(Intent.EXTRA_REPLACING, false);
                EsLog.d("x32PluginChanged", "remove replacing:" + isReplacing);
                if (!isReplacing) {
                    List<EsInstalledApkInfo> packages = LibAppPluginOps
                            .getInstalledApps(0);
                    for (EsInstalledApkInfo info : packages) {
                        if (LibAppPluginOps.hasSameRuntime(info.packageName)) {
                            continue;
                        }
                        Intent shortcutIntent = new Intent(ReceiverActions.ShortcutAction.REMOVE_ACTION);
                        shortcutIntent.putExtra(PACKAGE_NAME_EXTRA,
                                info.packageName);
                        context.sendBroadcast(shortcutIntent);
                        LibAppPluginOps.uninstallPackage(info.packageName,
                                false);
                    }

                }
            }
            return true;
        }
        return false;
    }

}
