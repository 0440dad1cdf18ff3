/*
 * Keeps per-package privacy settings in three preference stores keyed by package name: a
 * replacement display name, an index into a fixed table of ten icons, and a marker that a shortcut
 * was made. The icon readers turn the stored index into a drawable resource and fall back to a
 * default when it is missing or out of range. savePrivacyInfo writes the name and icon, builds an
 * event bundle and passes it to setExtras, which keeps it and at once calls each listener in a
 * static list shared by all instances. remapIconIds rewrites stored icon values found in two fixed
 * tables as their table positions.
 */
package com.pelvorix.vbox.main.home.control;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.repo.AppRepository;
import com.pelvorix.vbox.main.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppConfigManager {

    private String logTag = "PrivacyManager";

    /**
     * Last bundle given to setExtras; notifyListeners passes it to every listener.
     */
    private Bundle extras;

    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile AppConfigManager instance = null;

    /**
     * Static, so a listener added through any instance is called by any instance's setExtras.
     */
    private static List<PrivacyListener> listeners = new ArrayList<>();

    /**
     * Name store: package name to replacement display name.
     */
    private PreferenceStore installNamePrefs;
    /**
     * Icon store: package name to a position in iconResIds, or no entry when no icon is chosen.
     */
    private PreferenceStore installIconPrefs;
    /**
     * Shortcut store: only the presence of a package's key matters.
     */
    private PreferenceStore shortcutPrefs;

    /**
     * The position in this table is what gets saved, not the resource id, so reordering it changes
     * the icon of entries already saved.
     */
    private int[] iconResIds = {R.drawable.icon_wifi, R.drawable.icon_compass, R.drawable.icon_game_speed,
            R.drawable.icon_file, R.drawable.icon_weather, R.drawable.icon_radio, R.drawable.icon_sound_recorder,
            R.drawable.icon_record, R.drawable.icon_calculator, R.drawable.icon_speed};


    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each building one.
     */
    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * Opens the stores from the application context, so ESApplication must be set up before the
     * first call.
     */
    public AppConfigManager() {
        installNamePrefs = new PreferenceStore(ESApplication.getInstance().getApplicationContext(), "privacy_install_name");

        installIconPrefs = new PreferenceStore(ESApplication.getInstance().getApplicationContext(), "privacy_install_icon");

        shortcutPrefs = new PreferenceStore(ESApplication.getInstance().getApplicationContext(), "has_createshortcut");
    }

    public void markShortcutCreated(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }


        // The package name is stored as its own value because isShortcutCreated only checks that
        // the key exists.
        shortcutPrefs.putValue(pkgName, pkgName);
    }

    /**
     * No empty-name check here; the answer is just whether the key exists in the shortcut store.
     */
    public boolean isShortcutCreated(String pkgName) {
        if (shortcutPrefs.contains(pkgName)) {
            return true;
        }

        return false;
    }

    public void removePrivacyEntry(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        // Clears name and icon but leaves the shortcut marker in place.
        installNamePrefs.remove(pkgName);

        installIconPrefs.remove(pkgName);
    }

    public String getInstallName(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            // Empty string both when pkgName is empty and when no name was saved.
            return (String) installNamePrefs.getValue(pkgName, "");
        }

        return "";
    }

    /**
     * Returns 0 when no icon is chosen; callers such as getVariantIcon treat 0 as "use the
     * default". A stored index of 10 or more is treated as unset.
     */
    public int getIconResId(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {

            // The -1 default marks a package with no stored icon.
            int iconIndex = (int) installIconPrefs.getValue(pkgName, -1);

            if (iconIndex >= iconResIds.length) {
                iconIndex = -1;
            }

            if (iconIndex == - 1) {
                return 0;
            }

            // Example: a stored index of 2 returns R.drawable.icon_game_speed.
            return iconResIds[iconIndex];

        }

        return 0;
    }

    /**
     * pkgName only has to be non-empty; the custom icon is looked up under a fixed package name
     * picked by id (1, 2 or 3). Example: id 2 with index 4 stored for "com.whatsapp.gold" gives
     * icon_weather, and with nothing stored gives icon_whatsapp_gold.
     */
    public Drawable getVariantIcon(String pkgName, int id) {
        if (!TextUtils.isEmpty(pkgName)) {
            if (id == 1) {
                int iconResId = getIconResId("com.whatsapp.dark");

                if (iconResId != 0) {
                    return ESApplication.getInstance().getResources().getDrawable(iconResId);
                }
                return ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_dark);

            } else if (id == 2) {

                int iconResId = getIconResId("com.whatsapp.gold");
                if (iconResId != 0) {
                    return ESApplication.getInstance().getResources().getDrawable(iconResId);
                }

                return ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_gold);

            } else if (id == 3) {

                int iconResId = getIconResId("com.whatsapp.color");
                if (iconResId != 0) {
                    return ESApplication.getInstance().getResources().getDrawable(iconResId);
                }

                return ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_color_module);

            }
        }


        // Reached for an empty pkgName or for any id other than 1, 2 or 3.
        return ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_normal);
    }

    public Drawable getIconDrawable(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            int iconIndex = (int) installIconPrefs.getValue(pkgName, -1);

            // Unlike getIconResId, this returns null rather than 0 when no icon is set or the
            // index is out of range, so callers must handle null.
            if (iconIndex != -1 && iconIndex < iconResIds.length) {
                return ESApplication.getInstance().getResources().getDrawable(iconResIds[iconIndex]);
            }
        }

        return null;
    }

    /**
     * True whenever a key exists, even if its index is out of range and getIconDrawable would
     * return null.
     */
    public boolean hasInstallIcon(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            return installIconPrefs.contains(pkgName);
        }

        return false;
    }

    public void savePrivacyInfo(String pkgName, String newName, int iconIndex) {
        if (!TextUtils.isEmpty(pkgName)) {

            // An empty newName leaves any earlier name as it was.
            if (!TextUtils.isEmpty(newName)) {
                installNamePrefs.putValue(pkgName, newName);
            }

            // -1 deletes the icon entry, so hasInstallIcon turns false; any other value is stored
            // as given.
            if (iconIndex != -1) {
                installIconPrefs.putValue(pkgName, iconIndex);
            } else {
                installIconPrefs.remove(pkgName);
            }

            // The event bundle holds only the action and the package name; listeners look up the
            // rest themselves.
            Bundle bundle = new Bundle();

            bundle.putString(AppConstants.EVENT_ACTION, AppConstants.EVENT_PRIVACY);
            bundle.putString(AppConstants.PRIVACY_PKGNAME, pkgName);

            // Listeners run on the caller's thread before savePrivacyInfo returns. An empty
            // pkgName writes nothing and notifies no one.
            setExtras(bundle);
        }
    }

    public interface PrivacyListener {
        void onPrivacyChanged(Bundle bundle);
    }

    /**
     * A listener told which shown app a privacy change was for.
     */
    public interface ConfigListener extends PrivacyListener {
        void onAppConfigChanged(AppItem item);

        @Override
        default void onPrivacyChanged(Bundle bundle) {
            // A change for a package that AppRepository does not return is dropped without calling
            // onAppConfigChanged.
            AppItem item = AppRepository.getInstance().getAppModel(bundle.getString(AppConstants.PRIVACY_PKGNAME));
            if (item != null) {
                onAppConfigChanged(item);
            }
        }
    }


    public void setExtras(Bundle extras) {
        this.extras = extras;

        notifyListeners();
    }

    /**
     * The list allows duplicates, so a listener added twice is called twice, and one
     * removeListener call removes only one copy.
     */
    public void addListener(PrivacyListener listener) {
        if (listeners != null && listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * A listener must not add or remove listeners inside onPrivacyChanged, because the for-each
     * over the ArrayList would then throw ConcurrentModificationException.
     */
    private void notifyListeners() {
        for (PrivacyListener listener : listeners) {
            if (listener != null) {
                listener.onPrivacyChanged(extras);
            }
        }
    }

    public void removeListener(PrivacyListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Each stored value becomes a string first, so both numeric and text values are compared. A
     * match is replaced by its index, for example 2130837658 at position 1 becomes 1, which is
     * icon_compass. Values that are already small indices match neither table and stay as they
     * are, so a second run changes nothing.
     */
    public void remapIconIds() {
        String[] originIds = new String[]{"2130837690","2130837658","2130837662",
                "2130837661","2130837685", "2130837670", "2130837676", "2130837672",
                "2130837654", "2130837677"};

        String[] ing_originIds = new String[]{"2130837694","2130837660","2130837664",
                "2130837663","2130837687", "2130837672", "2130837678", "2130837674",
                "2130837656", "2130837679"};

        List<String> originList = Arrays.asList(originIds);
        List<String> ing_originList = Arrays.asList(ing_originIds);


        Map<String,?> all = installIconPrefs.getAll();

        if (all.size() > 0) {
            for (String key : all.keySet()) {
                String value = String.valueOf(all.get(key));
                if (originList.contains(value)) {
                    installIconPrefs.putValue(key, originList.indexOf(value));
                }

                // This check runs after the first table's, so 2130837672, which is in both tables,
                // ends up stored as 5 rather than 7.
                if (ing_originList.contains(value)) {
                    installIconPrefs.putValue(key, ing_originList.indexOf(value));
                }
            }
        }


    }


}
