/*
 * Tracks a sequence of home-screen guides in a PreferenceStore named "showguide_result". The key
 * held in guideKey names the current guide, and each guide name is also a key holding a Boolean
 * done flag. advanceGuide and advanceGuideWithList finish the current guide and move to the next
 * one not yet done, in guideArray order. Guides at positions 1 and 2 take part only when the given
 * list holds the package matched by hasWhatsAppItem. checkGuide refreshes the adapter while a
 * guide is current.
 */
package com.pelvorix.vbox.main.home.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.adapter.HomeNewAppAdapter;
import com.pelvorix.vbox.main.home.models.AppInfoModel;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.util.PreferenceStore;

import java.util.List;

public class ModuleConfigManager {
    private static volatile ModuleConfigManager instance;
    private String tag = "HomeShowGuideManager";
    private PreferenceStore prefs;
    private String guideKey;
    /**
     * The order here is the order guides are offered; the advance methods treat positions 1 and 2
     * as conditional, so reordering this array changes that behaviour.
     */
    private static String[] guideArray = {AppConstants.ADD_APP_GUIDE, AppConstants.DARK_GUIDE
            , AppConstants.GOLD_GUIDE, AppConstants.CREATE_SHORTCUT_GUIDE,
            AppConstants.PRIVACY_INSTALL};

    private ModuleConfigManager() {
        guideKey = "guidename";
        prefs = new PreferenceStore(ESApplication.getInstance().getApplicationContext(),
                "showguide_result");
    }

    public static ModuleConfigManager getInstance() {
        if (instance == null) {
            synchronized (ModuleConfigManager.class) {
                if (instance == null) {
                    instance = new ModuleConfigManager();
                }
            }
        }
        return instance;
    }

    public void resetGuide(Context context) {
        // Makes the first guide current again but leaves every done flag as it is.
        prefs.putValue(guideKey, AppConstants.ADD_APP_GUIDE);
    }

    /**
     * Marks four guides done and makes PRIVACY_INSTALL current without marking it done.
     */
    public void finishGuide(Context context) {
        prefs.putValue(AppConstants.ADD_APP_GUIDE, Boolean.valueOf(true));
        prefs.putValue(AppConstants.DARK_GUIDE, Boolean.valueOf(true));
        prefs.putValue(AppConstants.CREATE_SHORTCUT_GUIDE, Boolean.valueOf(true));
        prefs.putValue(AppConstants.GOLD_GUIDE, Boolean.valueOf(true));
        prefs.putValue(guideKey, AppConstants.PRIVACY_INSTALL);
    }

    /**
     * Does nothing while no guide is current; while the shortcut guide is current it first makes
     * sure a shortcut package is saved.
     */
    public void checkGuide(HomeNewAppAdapter adapter) {
        String currentGuide = (String) prefs.getValue(guideKey, "");
        if (!TextUtils.isEmpty(currentGuide)) {
            if (currentGuide.equals(AppConstants.CREATE_SHORTCUT_GUIDE)) {
                saveShortcutName(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves a package only once: later calls keep the first non-empty AppInfoModel package found.
     */
    private void saveShortcutName(HomeNewAppAdapter adapter) {
        String name = (String) prefs.getValue("shortcut_name", "");
        if (TextUtils.isEmpty(name)) {
            if (adapter != null) {
                List<AppItem> list = adapter.getItems();
                for (int i = 0; i < list.size(); i++) {
                    AppItem item = list.get(i);
                    if (item instanceof AppInfoModel) {
                        if (!TextUtils.isEmpty(item.getPackageName())) {
                            prefs.putValue("shortcut_name", item.getPackageName());
                            break;
                        }
                    }
                }
            }
        }
    }

    public boolean isCurrentGuide(String guide) {
        boolean result = false;
        String currentGuide = (String) prefs.getValue(guideKey, "");
        if (!TextUtils.isEmpty(currentGuide) && currentGuide.equals(guide)) {
            result = true;
        }

        return result;
    }

    public String getCurrentGuide() {
        return (String) prefs.getValue(guideKey, "");
    }

    /**
     * Acts only when oldGuide is current: it marks oldGuide done and clears the current key, then
     * picks the first guide in guideArray that is not done. For example, with the first guide
     * done, the list lacking the package and the shortcut guide not done, the shortcut guide
     * becomes current. When every guide is done, or adapter is null, no guide stays current and
     * getCurrentGuide returns "".
     */
    public void advanceGuide(String oldGuide, HomeNewAppAdapter adapter) {
        if (!isCurrentGuide(oldGuide)) {
            return;
        }
        prefs.putValue(oldGuide, Boolean.valueOf(true));
        prefs.remove(guideKey);
        if (adapter == null) {
            return;
        }
        List<AppItem> list = adapter.getItems();
        String currentGuide = "";
        for (int i = 0; i < guideArray.length; i++) {
            boolean isDone = (Boolean) prefs.getValue(guideArray[i], Boolean.valueOf(false));
            // the dark and gold guides only apply when WhatsApp is in the list
            if (i == 1 || i == 2) {
                boolean has = hasWhatsAppItem(list);
                if (!has || isDone) {
                    continue;
                } else {
                    currentGuide = guideArray[i];
                    break;
                }
            } else if (!isDone) {
                currentGuide = guideArray[i];
                break;
            }
        }
        if (!TextUtils.isEmpty(currentGuide)) {
            prefs.putValue(guideKey, currentGuide);
        }
    }

    /**
     * Follows the same steps as advanceGuide, but takes the app list directly instead of reading
     * it from an adapter.
     */
    public void advanceGuideWithList(String oldGuide, List<AppItem> list) {
        if (!isCurrentGuide(oldGuide)) {
            return;
        }
        prefs.putValue(oldGuide, Boolean.valueOf(true));
        prefs.remove(guideKey);
        String currentGuide = "";
        for (int i = 0; i < guideArray.length; i++) {
            boolean isDone = (Boolean) prefs.getValue(guideArray[i], Boolean.valueOf(false));
            // the dark and gold guides only apply when WhatsApp is in the list
            if (i == 1 || i == 2) {
                boolean has = hasWhatsAppItem(list);
                if (!has || isDone) {
                    continue;
                } else {
                    currentGuide = guideArray[i];
                    break;
                }
            } else if (!isDone) {
                currentGuide = guideArray[i];
                break;
            }
        }
        if (!TextUtils.isEmpty(currentGuide)) {
            prefs.putValue(guideKey, currentGuide);
        }
    }

    /**
     * Items with no package are skipped; the match is exact.
     */
    public boolean hasWhatsAppItem(List<AppItem> list) {
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            AppItem item = list.get(i);
            if (item.getPackageName() != null) {
                if (item.getPackageName().equals("com.whatsapp")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A key that was never written reads as not done.
     */
    public boolean isGuideDone(String key) {
        return (Boolean)prefs.getValue(key, Boolean.valueOf(false));
    }

    public void markGuideDone(String key) {
        prefs.putValue(key, Boolean.valueOf(true));
    }
}
