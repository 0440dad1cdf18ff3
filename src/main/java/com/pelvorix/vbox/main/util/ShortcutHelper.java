/*
 * Places a home-screen shortcut for an app known to LibAppPluginOps, whose intent opens
 * LoadingActivity with extras naming the user, mode, label and package. The label and icon come
 * from the caller, or else from that app's ApplicationInfo for the given user, and then an
 * optional listener may replace them. Above API 25 it goes through ShortcutManager, keyed by
 * package and darkType. It updates a shortcut that is already pinned and otherwise requests a pin.
 * On older versions it sends the launcher's install-shortcut broadcast. One shared instance is
 * created on the first getInstance call.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.DrawableUtils;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.home.LoadingActivity;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.Arrays;
import java.util.List;

public class ShortcutHelper {
    public static ShortcutHelper instance;
    private String TAG = "ShortCutUtils";

    public static ShortcutHelper getInstance() {
        if (instance == null) {
            instance = new ShortcutHelper();
        }
        return instance;
    }

    /**
     * Extra keys used by both the ShortcutManager path and the broadcast path.
     */
    private static final String USER_KEY = "KEY_USER";
    private static final String DARK_TYPE_KEY = "DARK_TYPE";
    private static final String APP_NAME_KEY = "KEY_APP_NAME";
    private static final String MODEL_ARGUMENT_KEY = "MODEL_ARGUMENT";
    private static final String INTENT_KEY = "KEY_INTENT";

    /**
     * Returns false only when the package is not installed or loading the label or icon throws.
     * True does not confirm a shortcut exists: the pin path does nothing when pinning is
     * unsupported.
     */
    public boolean createShortcut(int userId, int darkType, String packageName, String appName, @NonNull Drawable icon, LibAppPluginOps.OnCreateShortcutListener listener) {
        Bitmap bitmap;
        EsInstalledApkInfo esInstalledApkInfo = LibAppPluginOps.getInstalledAppInfo(packageName, 0);
        if (esInstalledApkInfo == null) {
            return false;
        }
        ApplicationInfo applicationInfo = esInstalledApkInfo.getApplicationInfo(userId);
        PackageManager packageManager = ESApplication.getInstance().getPackageManager();
        try {
            // With no label given, the mode is appended to the app label: darkType 1 on "Notes"
            // gives "Notes Dark Mode", 2 gives "Notes Gold Mode", and any other value adds
            // nothing.
            if (TextUtils.isEmpty(appName)) {
                CharSequence charSequence = applicationInfo.loadLabel(packageManager);
                String titleDarkMode = "";
                switch (darkType) {
                    case 1:
                        titleDarkMode = " Dark Mode";
                        break;
                    case 2:
                        titleDarkMode = " Gold Mode";
                        break;
                }
                appName = charSequence.toString() + titleDarkMode;
            }
            if (icon == null) {
                bitmap = DrawableUtils.toBitmap(applicationInfo.loadIcon(packageManager));
            } else {
                bitmap = DrawableUtils.toBitmap(icon);
            }
        } catch (Throwable e) {
            return false;
        }
        // A null return from either listener call keeps the current label or bitmap.
        if (listener != null) {
            String newName = listener.getName(appName);
            if (newName != null) {
                appName = newName;
            }
            Bitmap newIcon = listener.getIcon(bitmap);
            if (newIcon != null) {
                bitmap = newIcon;
            }
        }
        // API 26 and above, where pinned shortcuts are requested through ShortcutManager.
        if (Build.VERSION.SDK_INT > 25) {
            ShortcutManager shortcutManager = (ShortcutManager) ESApplication.getInstance().getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                List<ShortcutInfo> pinnedShortcutInfoList = shortcutManager.getPinnedShortcuts();
                boolean isPinned = false;
                // The id joins package and darkType, for example "com.app_1", so each mode of one
                // app gets its own shortcut. userId is not part of it.
                String id = packageName + "_" + darkType;
                // isPinned becomes true when any currently pinned shortcut has this id.
                for (int index = 0; index < pinnedShortcutInfoList.size(); index++) {
                    for (ShortcutInfo pinShortcutInfo : pinnedShortcutInfoList) {
                        final String pinnedId = pinShortcutInfo.getId();
                        if (TextUtils.equals(id, pinnedId)) {
                            isPinned = true;
                            break;
                        }
                    }
                }
                Intent intent = new Intent(ESApplication.getInstance(), LoadingActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(USER_KEY, userId);
                intent.putExtra(DARK_TYPE_KEY, darkType);
                intent.putExtra(APP_NAME_KEY, appName);
                intent.putExtra(MODEL_ARGUMENT_KEY, packageName);
                intent.putExtra(AppConstants.KEY_FROM_TAG, AppConstants.FROM_TAG_SHORTCUT);
                final ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(ESApplication.getInstance(), id)
                        .setIcon(Icon.createWithBitmap(bitmap))
                        .setShortLabel(appName)
                        .setIntent(intent)
                        .build();
                assert shortcutManager != null;
                // An existing pinned shortcut is re-enabled and updated in place with the new
                // label, icon and intent instead of prompting the user again.
                if (isPinned) {
                    shortcutManager.enableShortcuts(Arrays.asList(id));
                    shortcutManager.updateShortcuts(Arrays.asList(shortcutInfo));
                } else {
                    // With a null callback, the caller is never told whether the user accepted the
                    // pin.
                    shortcutManager.requestPinShortcut(shortcutInfo, null);
                }
            }
        } else {
            // "duplicate" set to false asks the launcher not to add a second copy of a shortcut
            // with this name.
            Intent sIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            sIntent.putExtra("duplicate", false);
            sIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            sIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            Intent intent = new Intent();
            intent.setClass(ESApplication.getInstance(), LoadingActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(AppConstants.KEY_FROM_TAG, AppConstants.FROM_TAG_SHORTCUT);
            intent.putExtra(USER_KEY, userId);
            // On this path, darkType -1 leaves the mode extra out, while the ShortcutManager path
            // always includes it.
            if (darkType != -1) intent.putExtra(DARK_TYPE_KEY, darkType);
            intent.putExtra(APP_NAME_KEY, appName);
            intent.putExtra(MODEL_ARGUMENT_KEY, packageName);
            sIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            ESApplication.getInstance().sendBroadcast(sIntent);
        }
        return true;
    }
}
