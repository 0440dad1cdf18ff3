/*
 * Static facade over ProcessManager: every method fetches ProcessManager.get() afresh and forwards
 * its arguments, so this class keeps no state of its own. Several listener types are declared
 * here: VboxInit, ApkRequestListener and OnCreateShortcutListener. Anonymous adapters wrap each of
 * them in ProcessManager's matching callback type, forward every call, and tolerate a null
 * listener. initialize registers per-process hooks and startup hands over a Context and an
 * activity callback. The install, shortcut, query and delegate-setting methods all reach whatever
 * ProcessManager.get() returns.
 */
package com.bellevo.ui.inf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.server.esservice.am.ActivityCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

public class LibAppPluginOps {
    /**
     * Abstract subclass of ProcessManager.UiCallback with no members of its own, so callers can
     * extend that callback through this package's type.
     */
    public abstract static class LibUiCallback extends ProcessManager.UiCallback {

    }

    /**
     * Registers one ProcessCallback whose five hooks each forward to a VboxInit method. A null
     * vboxInit is accepted and leaves every hook doing nothing. Which hook fires is decided inside
     * ProcessManager, not here.
     */
    public static void initialize(VboxInit vboxInit) {
        ProcessManager.get().initialize(new ProcessManager.ProcessCallback() {
            @Override
            public void onMainProcess() {
                if (vboxInit != null) {
                    vboxInit.onMainProcess();
                }
            }

            @Override
            public void onVirtualProcess() {
                // onVirtualProcess maps to VboxInit.onVboxProcess; the other four hooks keep the
                // same name on both sides.
                if (vboxInit != null) {
                    vboxInit.onVboxProcess();
                }
            }

            @Override
            public void onServerProcess() {
                if (vboxInit != null) {
                    vboxInit.onServerProcess();
                }
            }

            @Override
            public void onChildProcess() {
                if (vboxInit != null) {
                    vboxInit.onChildProcess();
                }
            }

            @Override
            public void onLocalProcess() {
                if (vboxInit != null) {
                    vboxInit.onLocalProcess();
                }
            }
        });
    }

    /**
     * Any Throwable from ProcessManager.startup, Errors included, is caught and only printed. A
     * caller therefore cannot learn from this method whether startup succeeded.
     */
    public static void startup(Context context, ActivityCallback uiCallback) {
        try {
            ProcessManager.get().startup(context, uiCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared abstract but has no abstract methods: each hook defaults to an empty body, so a
     * subclass overrides only the process kinds it needs.
     */
    public abstract static class VboxInit {

        public void onChildProcess() {

        }

        public void onMainProcess() {

        }

        public void onVboxProcess() {

        }

        public void onLocalProcess() {

        }

        public void onServerProcess() {

        }
    }

    public static boolean isMainProcess() {
        return ProcessManager.get().isMainProcess();
    }

    public static EsInstallResult installPackage(String apk_path, int flag) {
        return ProcessManager.get().installPackage(apk_path, flag);
    }

    public static boolean uninstallPackageAsUser(String pkg, int userId) {
        return ProcessManager.get().uninstallPackageAsUser(pkg, userId);
    }

    /**
     * The adapter forwards getIcon and getName to listener and answers null for both when listener
     * is null. The boolean returned is ProcessManager.removeShortcut's own result.
     */
    public static boolean removeShortcut(int userId, String pkg, Intent intent, final OnCreateShortcutListener listener) {
        ProcessManager.ShortcutListener shortcutListener = new ProcessManager.ShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap icon) {
                if (listener != null) {
                    return listener.getIcon(icon);
                }
                return null;
            }

            @Override
            public String getName(String name) {
                if (listener != null) {
                    return listener.getName(name);

                }
                return null;
            }
        };
        return ProcessManager.get().removeShortcut(userId, pkg, intent, shortcutListener);
    }

    public static void preApkOpt(String cachePath) throws IOException {
        ProcessManager.get().preApkOpt(cachePath);
    }

    /**
     * All entries go over in a single call. Because the map is a LinkedHashMap, any iteration
     * ProcessManager performs sees entries in the caller's insertion order. Requests arriving
     * through the AppRequestListener adapter reach requestListener, or are dropped when it is
     * null.
     */
    public static void installPackages(LinkedHashMap<String, Integer> pks, final ApkRequestListener requestListener) {
        ProcessManager.get().installPackages(pks, new ProcessManager.AppRequestListener() {
            @Override
            public void onRequestInstall(String pkg, String path, boolean update, boolean needAsync, String desc) {
                if (requestListener != null) {
                    requestListener.onRequestInstall(pkg, path, update, needAsync, desc);
                }
            }

            @Override
            public void onRequestUninstall(String pkg) {
                if (requestListener != null) {
                    requestListener.onRequestUninstall(pkg);
                }
            }
        });
    }

    public static boolean installPackageAsUser(int userId, String pkg) {
        return ProcessManager.get().installPackageAsUser(userId, pkg);
    }

    /**
     * Passes null for the argument between pkg and name. Icon and label customisation go through
     * listener; the adapter answers null for both when listener is null.
     */
    public static void createShortcut(int userId, String pkg, String name,
                                      Drawable origIcon, final OnCreateShortcutListener listener) {
        ProcessManager.get().createShortcut(userId, pkg, null, name, origIcon, new ProcessManager.ShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap icon) {
                if (listener != null) {
                    return listener.getIcon(icon);
                }
                return null;
            }

            @Override
            public String getName(String name) {
                if (listener != null) {
                    return listener.getName(name);
                }
                return null;
            }
        });
    }

    /**
     * Shorter overload: only user, package and the listener adapter reach
     * ProcessManager.createShortcut, with no name or icon supplied here.
     */
    public static void createShortcut(int userId, String pkg,final OnCreateShortcutListener listener) {
        ProcessManager.get().createShortcut(userId, pkg, new ProcessManager.ShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap icon) {
                if (listener != null) {
                    return listener.getIcon(icon);
                }
                return null;
            }

            @Override
            public String getName(String name) {
                if (listener != null) {
                    return listener.getName(name);
                }
                return null;
            }
        });
    }

    public static void createDarkShortcut(int userId, int dominantColor, String pkg, String title, @NonNull Drawable origIcon, final OnCreateShortcutListener listener) {
        ProcessManager.get().createDarkShortcut(userId, dominantColor, pkg, title, origIcon, null, new ProcessManager.ShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap icon) {
                if (listener != null) {
                    return listener.getIcon(icon);
                }
                return null;
            }

            @Override
            public String getName(String name) {
                if (listener != null) {
                    return listener.getName(name);
                }
                return null;
            }
        });
    }

    public static boolean isIgnorePkg(String pkg) {
        return ProcessManager.get().isIgnorePkg(pkg);
    }

    public static List<PackageInfo> getOutsideInstalledApps() {
        return ProcessManager.get().getOutsideInstalledApps();
    }

    public static List<PackageInfo> getAllOutsideInstalledApps() {
        return ProcessManager.get().getAllOutsideInstalledApps();
    }

    public static List<PackageInfo> getOutsideRealInstalledApps() {
        return ProcessManager.get().getOutsideRealInstalledApps();
    }

    public static List<EsInstalledApkInfo> getInstalledApps(int userId) {
        return ProcessManager.get().getInstalledApps(userId);
    }

    public static boolean isPackageLaunchable(String pkg) {
        return ProcessManager.get().isPackageLaunchable(pkg);
    }

    public static boolean isAppInstalledAsUser(int userId, String packageName) {
        return ProcessManager.get().isAppInstalledAsUser(userId, packageName);
    }

    public static boolean isAppInstalling() {
        return ProcessManager.get().isAppInstalling();
    }

    public static String getHostPkg() {
        return ProcessManager.get().getHostPackageName();
    }

    public static EsInstalledApkInfo getInstalledAppInfo(String pkg, int flags) {
        return ProcessManager.get().getInstalledAppInfo(pkg, flags);
    }

    public static List<PackageInfo> findAndParseAPKsByPath(File target, List<String> ignore) {
        return ProcessManager.get().findAndParseAPKsByPath(target, ignore);
    }

    public static boolean is64BitsApp(String packageName) {
        return ProcessManager.get().is64BitsApp(packageName);
    }

    public static boolean hasSameRuntime(String packageName) {
        return ProcessManager.get().hasSameRuntime(packageName);
    }

    public static String[] getPkgPermission(String pkg) {
        return ProcessManager.get().getPkgPermission(pkg);
    }

    public static Intent getLaunchIntent(String pkg, int userId) {
        return ProcessManager.get().getLaunchIntent(pkg, userId);
    }

    /**
     * Answers with ProcessManager.isHelperInstalled(). The wrapper's name and the delegate's name
     * differ, but the result is exactly that call's.
     */
    public static boolean checkX32Exist() {
        return ProcessManager.get().isHelperInstalled();
    }

    public static void setPackageLaunch(int userId, String pkg, boolean isLaunch) {
        ProcessManager.get().setPackageLaunch(userId, pkg, isLaunch);
    }

    /**
     * LibComponentProxy extends ComponentDelegate, so the proxy is passed on as is, without
     * wrapping. setPhoneInfoDelegate below does the same with LibPhoneInfoProxy.
     */
    public static void setComponentDelegate(LibComponentProxy proxy) {
        ProcessManager.get().setComponentDelegate(proxy);
    }

    public static void setPhoneInfoDelegate(LibPhoneInfoProxy proxy) {
        ProcessManager.get().setPhoneInfoDelegate(proxy);
    }

    public static void setTaskDescriptionDelegate(LibTaskDescriptionProxy proxy) {
        ProcessManager.get().setTaskDescriptionDelegate(proxy);
    }

    /**
     * Always passes -1 as the second argument of ProcessManager.forceStopApp, so callers of this
     * wrapper cannot choose that value.
     */
    public static void forceStopApp(String pkg) {
        ProcessManager.get().forceStopApp(pkg, -1);
    }

    public static void setHomeAppPid(int pid) {
        ProcessManager.get().setHomeAppPid(pid);
    }

    public static void waitForEngine() {
        ProcessManager.get().waitForEngine();
    }

    /**
     * Uses the same null-tolerant forwarding adapter as installPackages. Here it is registered
     * through setAppRequestListener rather than passed along with a batch of packages.
     */
    public static void setAppRequestListener(final ApkRequestListener listener) {
        ProcessManager.get().setAppRequestListener(new ProcessManager.AppRequestListener() {
            @Override
            public void onRequestInstall(String pkg, String path, boolean update, boolean needAsync, String desc) {
                if (listener != null) {
                    listener.onRequestInstall(pkg, path, update, needAsync, desc);
                }
            }

            @Override
            public void onRequestUninstall(String pkg) {
                if (listener != null) {
                    listener.onRequestUninstall(pkg);
                }
            }
        });
    }

    /**
     * Queries getUnHookPackageManager(), whereas getInsidePackageInfo queries getPackageManager().
     * NameNotFoundException yields null after its stack trace is printed; any other exception
     * propagates to the caller.
     */
    public static PackageInfo getOutsidePackageInfo(String pkg, int flag) {
        try {
            return ProcessManager.get().getUnHookPackageManager().getPackageInfo(pkg, flag);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null-on-NameNotFoundException rule as getOutsidePackageInfo, but asked of
     * ProcessManager.getPackageManager().
     */
    public static PackageInfo getInsidePackageInfo(String pkg, int flag) {
        try {
            return ProcessManager.get().getPackageManager().getPackageInfo(pkg, flag);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * engineEnabled and getEngineEnabled both return isEngineEnabled(), so the two give identical
     * answers.
     */
    public static boolean engineEnabled() {
        return ProcessManager.get().isEngineEnabled();
    }

    public static void setEngineEnabled(boolean enable) {
        ProcessManager.get().setEngineEnabled(enable);
    }

    public static int getInstalledApkEnableReceiver(String pkg) {
        return ProcessManager.get().getInstalledApkEnableReceiver(pkg);
    }

    public static boolean checkReceiverExceedTheLimit(int requestCount) {
        return ProcessManager.get().checkReceiverExceedTheLimit(requestCount);
    }

    public static PackageManager getUnHookPackageManager() {
        return ProcessManager.get().getUnHookPackageManager();
    }

    public static boolean getEngineEnabled() {
        return ProcessManager.get().isEngineEnabled();
    }

    public static PackageManager getPackageManager() {
        return ProcessManager.get().getPackageManager();
    }

    public static void uninstallPackage(String pkgName, boolean installed) {
        ProcessManager.get().uninstallPackage(pkgName, installed);
    }

    /**
     * Receives install and uninstall requests. installPackages and setAppRequestListener forward
     * each AppRequestListener call here with its arguments unchanged.
     */
    public interface ApkRequestListener {
        void onRequestInstall(String pkg, String path, boolean update, boolean needAsync, String desc);

        void onRequestUninstall(String pkg);
    }

    /**
     * Lets callers replace a shortcut's icon and label. Each method receives the original value
     * from ProcessManager, and its return becomes the adapter's answer.
     */
    public interface OnCreateShortcutListener {

        Bitmap getIcon(Bitmap origin);

        String getName(String origin);
    }
}
