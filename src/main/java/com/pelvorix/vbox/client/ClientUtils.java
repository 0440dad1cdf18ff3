/*
 * Static helpers for uid range checks, dp conversion, cached screen size, locale, package and
 * device details, and a copy of native libraries out of an installed app's ABI split APK. Package
 * queries catch failures and return null or a default instead of throwing. Screen width and height
 * are measured once and kept in static fields for the rest of the process.
 */
package com.pelvorix.vbox.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.helper.compat.NativeLibHelper;
import com.pelvorix.vbox.os.LocalUserHandle;
import com.pelvorix.vbox.os.StorageFiles;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.io.File;
import java.util.Locale;

public class ClientUtils {

    /**
     * -1 marks a value not yet measured. The first call fixes the value, so a later rotation or
     * display change is not reflected.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;

    /**
     * The range is half-open: INDEX_BASE is included and MAX_PROVIDERS is not.
     */
    public static boolean isAppUid(int uid) {
        return uid >= ProxyConfig.INDEX_BASE && uid < ProxyConfig.MAX_PROVIDERS;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. Density 2.75
        // and 10 dp give 27.5 + 0.5 = 28.0, so 28 px.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth < 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight < 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    public static String getSystemLanguage() {
        Locale locale;
        // API 24 and later read the first entry of the default locale list, and older releases
        // fall back to Locale.getDefault. Only the language code is returned.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }

    /**
     * Returns null when the label cannot be resolved, for example when labelRes is 0 because the
     * label is a literal string, since getString then throws.
     */
    public static synchronized String getAppLabel(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getResources().getString(packageInfo.applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String getAppPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the int versionCode field and yields 0 on any exception.
     */
    public static synchronized int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Only NameNotFoundException is caught, in which case the initial value is returned.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getScreenResolution(Context context) {
        // Produces width*height, such as "1080*2340", from the cached sizes.
        return String.valueOf(getScreenWidth(context)) + "*" + String.valueOf(getScreenHeight(context));
    }

    public static boolean isAsusDevice() {
        boolean needSo = false;
        try {
            // The contains check is case-sensitive and matches "Asus". equalsIgnoreCase also
            // covers an exact "asus" in any case. Any exception counts as not Asus.
            if (Build.BRAND.contains("Asus") || Build.BRAND.equalsIgnoreCase("asus")) {
                // Only Android 4.4 (API 19) devices count
                if (!Build.VERSION.RELEASE.startsWith("4.4") && Build.VERSION.SDK_INT != 19) {
                    return needSo;
                }
                needSo = true;
            }
        } catch (Exception e) {
            return false;
        }
        return needSo;
    }

    /**
     * Proceeds only for an app whose path has the form /data/app/.../base.apk. It then takes the
     * first sibling file whose name starts with split_config and contains arm or x86. Once
     * extraction has started, the check_so preference makes every later call return at once.
     */
    public static void copyNativeLibs(Context context, String packageName) {
        File libFile;
        SharedPreferences preferences = context.getSharedPreferences("check_so", 0);
        if (preferences.getBoolean("check_so", false)) {
            return;
        }
        EsInstalledApkInfo appInfo = ProcessManager.get().getInstalledAppInfo(packageName, 0);
        if (appInfo != null) {
            String originalPath = appInfo.apkPath;
            if (!TextUtils.isEmpty(originalPath) && originalPath.startsWith("/data/app/") && originalPath.endsWith("/base.apk")) {
                // Look for the ABI split APK next to base.apk
                File[] dirFiles = new File(originalPath.replace("/base.apk", "/")).listFiles();
                // listFiles returns null when the directory cannot be read. Treating that as
                // length 0 leaves libFile null, so nothing is copied and the flag stays unset.
                int length = dirFiles == null ? 0 : dirFiles.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        libFile = null;
                        break;
                    }
                    File file = dirFiles[i];
                    String name = file.getName();
                    if (name.startsWith("split_config") && (name.contains("arm") || name.contains("x86"))) {
                        libFile = file;
                        break;
                    }
                    i++;
                }
                if (libFile != null) {
                    File storageDir = StorageFiles.getPackageDir(packageName);
                    final File libDir = new File(storageDir, "lib");
                    // Both lib directories are created on demand. If the per-user one cannot be
                    // made, null is passed as the second target.
                    if (libDir.exists() || libDir.mkdirs()) {
                        File userDir = StorageFiles.getUserDataDir(LocalUserHandle.myUserId(), packageName);
                        File userLibDir = new File(userDir, "lib");
                        final File libDirFile;
                        if (userLibDir.exists() || userLibDir.mkdirs()) {
                            libDirFile = userLibDir;
                        } else {
                            libDirFile = null;
                        }
                        final File finalLibFile = libFile;
                        // The flag is stored before the thread starts, so later calls skip the
                        // copy even while extraction is still running or if it fails.
                        preferences.edit().putBoolean("check_so", true).apply();
                        // The copy runs on a new plain thread, so the caller does not wait for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NativeLibHelper.extractNativeLibs(finalLibFile, libDir, libDirFile);
                            }
                        }).start();
                    }
                }
            }
        }
    }
}
