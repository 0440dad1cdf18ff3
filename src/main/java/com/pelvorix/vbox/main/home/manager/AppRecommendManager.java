/*
 * Keeps the user's home-screen order of apps as package-to-position entries in a PreferenceStore
 * named "HOME_APP_INDEX", and builds four fixed module items tied to the package matched by
 * isWhatsAppPkg. sortByIndex orders a list by each item's index, and saveIndexes writes the
 * positions back as decimal strings. The module builders read their saved position straight from
 * SharedPreferences under the same file name. Each of them also checks the outside package and
 * install state through LibAppPluginOps.
 */
package com.pelvorix.vbox.main.home.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.AppConfigManager;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.ModuleItem;
import com.pelvorix.vbox.main.home.models.PrivacyItem;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.PreferenceStore;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppRecommendManager {
    /**
     * volatile makes the double-checked locking in getInstance safe, so no thread sees a
     * half-built instance.
     */
    private static volatile AppRecommendManager instance;
    private PreferenceStore prefs;
    private String tag;
    private String[] whitelistPkgs = {
            //wa
            "com.whatsapp",
    };

    private AppRecommendManager() {
        tag = "HomeAppIndexManager";
        prefs = new PreferenceStore(ESApplication.getInstance().getApplicationContext(),
                "HOME_APP_INDEX");
    }

    public static AppRecommendManager getInstance() {
        if (instance == null) {
            synchronized (AppRecommendManager.class) {
                if (instance == null) {
                    instance = new AppRecommendManager();
                }
            }
        }
        return instance;
    }

    public int getIndexCount() {
        // Counts every entry in the store, whatever its key.
        return prefs.getAll().size();
    }

    /**
     * Returns 0 for an empty name or a package with no saved position; a stored "4" gives 4. Since
     * 0 is also a real position, use hasIndex to tell the two apart.
     */
    public int getAppIndex(String pkgName) {
        int index = 0;
        if (!TextUtils.isEmpty(pkgName)) {
            String indexStr = (String) prefs.getValue(pkgName, "");
            if (!TextUtils.isEmpty(indexStr)) {
                return Integer.parseInt(indexStr);
            }
            EsLog.d(tag, "getAppIndex index is == " + index);
        }
        return index;
    }

    public void updateIndex(String pkgName, int index) {
        if (!TextUtils.isEmpty(pkgName)) {
            EsLog.d(tag, "updateIndex pkgName is == " + pkgName + " and index is == " + index);
            prefs.putValue(pkgName, Integer.valueOf(index));
        }
    }

    public void removeIndex(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            prefs.remove(pkgName);
        }
    }

    public void sortByIndex(List<AppItem> list) {
        // Sorts by index from low to high; Collections.sort is stable, so items with equal indexes
        // keep their previous order.
        Collections.sort(list, new Comparator<AppItem>() {
            public int compare(AppItem s, AppItem s1) {
                int index1 = s.getIndex();
                int index2 = s1.getIndex();
                if (index1 > index2) {
                    return 1;
                } else if (index1 == index2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Writes each item's list position as a string; items with no package are skipped but still
     * use up a position, so [A, no-package, B] saves A=0 and B=2.
     */
    public void saveIndexes(List<AppItem> list) {
        for (int i = 0; i < list.size(); i++) {
            AppItem item = list.get(i);
            if (item.getPackageName() != null) {
                prefs.putValue(item.getPackageName(), i + "");
            }
        }
    }

    public void saveIndex(String appPackage, int index) {
        // -1 counts as "no position" and is never stored.
        if (!TextUtils.isEmpty(appPackage) && index != -1) {
            prefs.putValue(appPackage, index + "");
        }
    }

    /**
     * Collects matches first and removes them after the loop, so the list is not changed while it
     * is indexed. Every item with info's package is removed. When info is the package matched by
     * isWhatsAppPkg, items labelled "Dark Mode" (the label getDarkModeItem sets) are removed too.
     * Each item's label must not be null.
     */
    public void removeSameApp(List<AppItem> list, AppItem info) {
        List<AppItem> removeList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AppItem infoA = list.get(i);
            if (infoA.getPackageName() != null && infoA.getPackageName().equals(info.getPackageName())) {
                removeList.add(infoA);
            }
            if (info.getPackageName() != null && info.getPackageName().equals("com.whatsapp")) {
                if (infoA.getLabel().equals("Dark Mode")) {
                    removeList.add(infoA);
                }
            }
        }
        list.removeAll(removeList);
    }

    public void ignoreEmptyPkg(String pkg, List<AppItem> list) {
        if (TextUtils.isEmpty(pkg)) {

        }
    }

    public boolean hasIndex(String pkgName) {
        boolean result = false;
        if (!TextUtils.isEmpty(pkgName)) {
            String indexStr = (String) prefs.getValue(pkgName, "");
            if (!TextUtils.isEmpty(indexStr)) {
                result = true;
            }
        }
        return result;
    }

    public ModuleItem getAppItem(String pkg) {
        // Maps the four pseudo-package names made by the builders below to their items; any other
        // name gives null, and pkg must not be null.
        if (pkg.equals("com.whatsapp.dark")) {
            return getDarkModeItem();
        } else if (pkg.equals("com.whatsapp.gold")) {
            return getGoldModeItem();
        } else if (pkg.equals("com.whatsapp.sticker")) {
            return getStickerItem();
        } else if (pkg.equals("com.whatsapp.color")) {
            return getColorModeItem();
        }
        return null;
    }

    /**
     * When the outside package info is missing, this returns a bare ModuleItem with default
     * fields, never null. Otherwise the item gets sortOrder 1 (the builders use 1 to 4) and the
     * position saved under its pseudo-package, which must be a numeric string as saveIndex writes.
     * hidden is true when the package is installed for user 0.
     */
    public ModuleItem getDarkModeItem() {
        ModuleItem privacyItem = new ModuleItem();
        ESApplication.getInstance().getPackageManager();

        PackageInfo info =
                LibAppPluginOps.getOutsidePackageInfo("com.whatsapp", 0);
        if (info != null) {
            privacyItem.icon = ESApplication.getInstance()
                    .getResources()
                    .getDrawable(R.drawable.icon_whatsapp_dark);
            privacyItem.label = "Dark Mode";
            privacyItem.packageName = "com.whatsapp.dark";
            privacyItem.packageInfo = info;
            privacyItem.sortOrder = 1;

            SharedPreferences prefs = ESApplication.getInstance()
                    .getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
            String idx = prefs.getString(privacyItem.packageName, "");
            if (!TextUtils.isEmpty(idx)) {
                privacyItem.index = Integer.parseInt(idx);
            }
            privacyItem.hidden = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
        }
        return privacyItem;
    }

    /**
     * Builds the same way as getDarkModeItem, with sortOrder 2 and its own pseudo-package.
     */
    public ModuleItem getGoldModeItem() {
        ModuleItem privacyItem = new ModuleItem();
        ESApplication.getInstance().getPackageManager();

        PackageInfo info =
                LibAppPluginOps.getOutsidePackageInfo("com.whatsapp", 0);
        if (info != null) {
            privacyItem.icon = ESApplication.getInstance()
                    .getResources()
                    .getDrawable(R.drawable.icon_whatsapp_gold);
            privacyItem.label = "Gold Mode";
            privacyItem.packageName = "com.whatsapp.gold";
            privacyItem.packageInfo = info;
            privacyItem.sortOrder = 2;

            SharedPreferences prefs = ESApplication.getInstance()
                    .getSharedPreferences("HOME_APP_INDEX",
                            Context.MODE_PRIVATE);
            String idx = prefs.getString(privacyItem.packageName, "");
            if (!TextUtils.isEmpty(idx)) {
                privacyItem.index = Integer.parseInt(idx);
            }
            privacyItem.hidden = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
        }
        return privacyItem;
    }

    public PrivacyItem newEmptyItem() {
        return new PrivacyItem();
    }

    /**
     * Builds the same way as getDarkModeItem, with sortOrder 3.
     */
    public ModuleItem getColorModeItem() {
        ModuleItem privacyItem = new ModuleItem();
        ESApplication.getInstance().getPackageManager();

        PackageInfo info =
                LibAppPluginOps.getOutsidePackageInfo("com.whatsapp", 0);
        if (info != null) {
            privacyItem.icon = ESApplication.getInstance().getResources().getDrawable(
                    R.drawable.icon_whatsapp_color_module);
            privacyItem.label = "Color Mode";
            privacyItem.packageName = "com.whatsapp.color";
            privacyItem.packageInfo = info;
            privacyItem.sortOrder = 3;

            SharedPreferences prefs = ESApplication.getInstance()
                    .getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
            String idx = prefs.getString(privacyItem.packageName, "");
            if (!TextUtils.isEmpty(idx)) {
                privacyItem.index = Integer.parseInt(idx);
            }
            privacyItem.hidden = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
        }
        return privacyItem;
    }

    /**
     * Builds the same way as getDarkModeItem with sortOrder 4, and also marks the item new until
     * the "KEY_SHOW_STICKER_GUIDE" preference is false; that preference defaults to true.
     */
    public ModuleItem getStickerItem() {
        ModuleItem privacyItem = new ModuleItem();
        ESApplication.getInstance().getPackageManager();

        PackageInfo info =
                LibAppPluginOps.getOutsidePackageInfo("com.whatsapp", 0);
        if (info != null) {
            privacyItem.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.sticker_icon);
            privacyItem.label = "Magic Sticker";
            privacyItem.packageName = "com.whatsapp.sticker";
            privacyItem.packageInfo = info;
            privacyItem.sortOrder = 4;
            privacyItem.newApp = PreferenceHelper.getInstance().getBoolean(
                    "KEY_SHOW_STICKER_GUIDE", true);


            SharedPreferences prefs = ESApplication.getInstance().getSharedPreferences(
                    "HOME_APP_INDEX",
                    Context.MODE_PRIVATE);
            String idx = prefs.getString(privacyItem.packageName, "");
            if (!TextUtils.isEmpty(idx)) {
                privacyItem.index = Integer.parseInt(idx);
            }
            privacyItem.hidden = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
        }
        return privacyItem;
    }




    /**
     * Exact, case-sensitive match; a null name throws.
     */
    public boolean isWhatsAppPkg(String pkgName) {
        if (pkgName.equals("com.whatsapp")) {
            return true;
        }
        return false;
    }

    public boolean isWhatsAppPackage(String packageName) {
        if (packageName.equals("com.whatsapp")) {
            return true;
        }
        return false;
    }

    /**
     * A package counts only when it is installed for user 0 and AppConfigManager reports an
     * install icon for it; the second check is skipped when the first fails.
     */
    public boolean isInstalledAndShown(String pkg) {
        if (!LibAppPluginOps.isAppInstalledAsUser(0, pkg)) {
            return false;
        } else {
            return AppConfigManager.getInstance().hasInstallIcon(pkg);
        }

    }
}
