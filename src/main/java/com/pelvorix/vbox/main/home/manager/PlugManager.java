/*
 * Keeps the home screen's plug-in apps and their order in a preference store named
 * home_myplug_app, which maps a package name to an integer slot. A package present in that store
 * sits on the home row as STATE_ONE. A package absent from it falls back to the privacy group
 * (STATE_TWO) or the WhatsApp group (STATE_THREE). saveOrder and saveDefaultOrder write the store,
 * getSavedApps reads it back sorted, and getPrivacyApps and getWhatsappApps list the group apps
 * that have no stored slot.
 */
package com.pelvorix.vbox.main.home.manager;

import android.os.Build;
import android.text.TextUtils;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.PlugAppItem;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.PreferenceStore;
import com.pelvorix.vbox.main.util.UserState;

import com.pelvorix.vbox.main.util.EventLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PlugManager {
    /**
     * Each candidate here also appears in exactly one of the two group arrays below.
     */
    private String[] homeSlots = {AppConstants.VPN_PKG, "com.privacy.box", "com.whatsapp.color", "com.privacy.install", "com.whatsapp.sticker"};
    private String[] privacyPackages = {AppConstants.VPN_PKG, "com.privacy.box", "com.privacy.install"};
    private String[] whatsappPackages = {"com.whatsapp.sticker", "com.whatsapp.color"};
    private PreferenceStore prefs;
    private static volatile PlugManager instance;

    public static PlugManager getInstance() {
        if (instance == null) {
            synchronized (PlugManager.class) {
                if (instance == null) {
                    instance = new PlugManager();
                }
            }
        }
        return instance;
    }

    public PlugManager() {
        prefs = new PreferenceStore(ESApplication.getInstance().getApplicationContext(),
                "home_myplug_app");
    }

    /**
     * Writes slots 0 to 4 in homeSlots order, which puts all five apps on the home row.
     */
    public void saveDefaultOrder() {
        prefs.putValue(AppConstants.VPN_PKG, 0);
        prefs.putValue("com.privacy.box", 1);
        prefs.putValue("com.whatsapp.color", 2);
        prefs.putValue("com.privacy.install", 3);
        prefs.putValue("com.whatsapp.sticker", 4);
    }

    /**
     * Returns all five candidates, since each one belongs to a group. Stored ones get STATE_ONE
     * with their saved slot in type; the rest get their group's state. Example: only VPN stored at
     * 0 gives VPN STATE_ONE, box and install STATE_TWO, color and sticker STATE_THREE, in
     * homeSlots order.
     */
    public List<PlugAppItem> getHomeApps() {
        List<PlugAppItem> models = new ArrayList<>();
        for (int i = 0; i < homeSlots.length; ++i) {
            PlugAppItem model = createAppModel(homeSlots[i]);
            if (prefs.contains(homeSlots[i])) {
                model.position = AppConstants.STATE_ONE;
                model.type = (Integer) prefs.getValue(homeSlots[i], 0);
                models.add(model);
            } else if (isPrivacyPackage(homeSlots[i])) {
                model.position = AppConstants.STATE_TWO;
                models.add(model);
            } else if (isWhatsappPackage(homeSlots[i])) {
                model.position = AppConstants.STATE_THREE;
                models.add(model);
            }
        }
        return models;
    }

    /**
     * An empty or null name gives false.
     */
    public boolean isPrivacyPackage(String pkg) {
        for (int i = 0; i < privacyPackages.length; ++i) {
            if (!TextUtils.isEmpty(pkg) && pkg.equals(privacyPackages[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean isWhatsappPackage(String pkg) {
        for (int i = 0; i < whatsappPackages.length; ++i) {
            if (!TextUtils.isEmpty(pkg) && pkg.equals(whatsappPackages[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every stored value must be an Integer, or the cast fails. Keys that createAppModel does not
     * know are skipped, and below Lollipop the VPN package is dropped.
     */
    public List<PlugAppItem> getSavedApps() {
        Map<String, ?> saves = prefs.getAll();
        List<PlugAppItem> temps = new ArrayList<>();
        for (Map.Entry<String, ?> entry : saves.entrySet()) {
            String packageName = entry.getKey();
            Integer value = (Integer) entry.getValue();
            PlugAppItem model = createAppModel(packageName);
            if (model == null) {
                continue;
            }
            model.sortOrder = value;
            model.position = AppConstants.STATE_ONE;
            if (!AdEventTracker.isSdkAtLeastLollipop()) {
                if (!packageName.equals(AppConstants.VPN_PKG)) {
                    temps.add(model);
                }
            } else {
                temps.add(model);
            }
        }

        // 排序
        if(temps.size()>1) {
            // Sorts ascending by sortOrder. Example: stored box at 2 and VPN at 0 come back as
            // VPN, then box.
            Collections.sort(temps, (lhs, rhs) -> {
                return (lhs.getSortOrder() - rhs.getSortOrder()) > 0?1:((lhs.getSortOrder() == rhs.getSortOrder())?0:-1);
            });
        }
        return temps;
    }

    /**
     * Maps each of the five known package names to its builder and returns null for any other
     * name; a null name throws from equals.
     */
    private PlugAppItem createAppModel(String packageName) {
        if (packageName.equals(AppConstants.VPN_PKG)) {
            return newGeneralModel();
        } else if (packageName.equals("com.privacy.box")) {
            return newBoxModel();
        } else if (packageName.equals("com.whatsapp.sticker")) {
            return newStickerModel();
        } else if (packageName.equals("com.privacy.install")) {
            return newInstallModel();
        } else if (packageName.equals("com.whatsapp.color")) {
            return newColorModel();
        }
        return null;
    }

    /**
     * Each builder sets the package, a label from a string resource and an icon drawable, and
     * leaves position and order to the caller.
     */
    private PlugAppItem newGeneralModel() {
        PlugAppItem model = new PlugAppItem();
        model.packageName = AppConstants.VPN_PKG;
        model.label = ESApplication.getInstance().getString(R.string.vpn);
        model.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_vpn);
        return model;
    }

    private PlugAppItem newBoxModel() {
        PlugAppItem model = new PlugAppItem();
        model.packageName = "com.privacy.box";
        model.label = ESApplication.getInstance().getString(R.string.privacy_box);
        model.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.image_icon_privacy_box);
        return model;
    }

    private PlugAppItem newStickerModel() {
        PlugAppItem model = new PlugAppItem();
        model.packageName = "com.whatsapp.sticker";
        model.label = ESApplication.getInstance().getString(R.string.sticker);
        model.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.sticker_icon);
        return model;
    }

    private PlugAppItem newInstallModel() {
        PlugAppItem model = new PlugAppItem();
        model.packageName = "com.privacy.install";
        model.label = ESApplication.getInstance().getString(R.string.privacy_install);
        model.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_privacy_mark);
        return model;
    }

    private PlugAppItem newColorModel() {
        PlugAppItem model = new PlugAppItem();
        model.packageName = "com.whatsapp.color";
        model.label = ESApplication.getInstance().getString(R.string.color_theme);
        model.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_color_module);
        return model;
    }

    /**
     * The -1 default marks a package with no stored slot, since saveOrder stores only indexes from
     * 0 up. Example: after saveOrder with VPN and box, only the install package is returned, as
     * STATE_TWO.
     */
    public List<PlugAppItem> getPrivacyApps() {
        List<PlugAppItem> models = new ArrayList<>();
        for (int i = 0; i < privacyPackages.length; ++i) {
            if (((Integer) prefs.getValue(privacyPackages[i], -1)) == -1) {
                PlugAppItem model = createAppModel(privacyPackages[i]);
                if (model != null) {
                    model.position = AppConstants.STATE_TWO;
                    // Below Lollipop the VPN package is left out, as in getSavedApps.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if(!model.getPackageName().equals(AppConstants.VPN_PKG)) {
                            models.add(model);
                        }
                    }else {
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }

    /**
     * Same rule for the WhatsApp group, with no SDK filter, giving STATE_THREE.
     */
    public List<PlugAppItem> getWhatsappApps() {
        List<PlugAppItem> models = new ArrayList<>();
        for (int i = 0; i < whatsappPackages.length; ++i) {
            if (((Integer) prefs.getValue(whatsappPackages[i], -1)) == -1) {
                PlugAppItem model = createAppModel(whatsappPackages[i]);
                if (model != null) {
                    model.position = AppConstants.STATE_THREE;
                    models.add(model);
                }
            }
        }
        return models;
    }


    /**
     * The two groups share no name, so the order of the checks does not change the result; unknown
     * or empty names give -1.
     */
    public int getCategory(String pkg) {
        for (int i = 0; i < whatsappPackages.length; ++i) {
            if (!TextUtils.isEmpty(pkg) && pkg.equals(whatsappPackages[i])) {
                return AppConstants.STATE_THREE;
            }
        }
        for (int i = 0; i < privacyPackages.length; ++i) {
            if (!TextUtils.isEmpty(pkg) && pkg.equals(privacyPackages[i])) {
                return AppConstants.STATE_TWO;
            }
        }
        return -1;
    }

    /**
     * Replaces the whole store, keying each package to its list index. An item with an empty name
     * is skipped but still uses up its index, so slots can skip a number. An empty list leaves the
     * store empty, which sends every app back to its group.
     */
    public void saveOrder(List<PlugAppItem> apps) {
        prefs.clear();
        if (apps.size() > 0) {
            for (int i = 0; i < apps.size(); ++i) {
                PlugAppItem model = apps.get(i);
                if (!TextUtils.isEmpty(model.getPackageName())) {
                    prefs.putValue(model.getPackageName(), i);
                }
            }
        }

    }

    /**
     * The VPN package stays hidden for any user until SHOW_REDNEW_VPN is marked. Beyond that,
     * users the system counts as new see everything; for other users the box package is hidden
     * until SHOW_REDNEW_APPLOCK is marked, and every other name gives false.
     */
    public boolean shouldHide(String packageName) {
        if (packageName.equals(AppConstants.VPN_PKG) && !EventLogger.isMarked(AppConstants.SHOW_REDNEW_VPN)) {
            return true;
        }
        if (UserState.isNewUserBySystem(ESApplication.getInstance())) {
            return false;
        }
        return packageName.equals("com.privacy.box") && !EventLogger.isMarked(AppConstants.SHOW_REDNEW_APPLOCK);
    }
}
