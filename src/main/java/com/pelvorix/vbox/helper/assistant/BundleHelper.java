/*
 * Packs theming options into a launch Bundle and reads them back without throwing. createBundle
 * builds on createLaunchBundle and adds only the colour name; every other key is read here but
 * never written. Readers tolerate a null bundle: getDarkType falls back to -1, and every string
 * reader goes through getString, which gives an empty string for a missing bundle, key or value.
 * Callers therefore test with isEmpty rather than for null.
 */
package com.pelvorix.vbox.helper.assistant;

import android.os.Bundle;

/**
 * Launch extras that the host app hands to a cloned app, and the readers the assistant uses
 * inside the clone.
 */
public class BundleHelper {
    /**
     * The only int extra. All other keys are read as strings, so if one of them is written with
     * another type, its reader returns an empty string.
     */
    public static final String KEY_DARK_TYPE = "KEY_HAS_OPEN_DATKMODULE";
    public static final String KEY_COLOR_NAME = "KEY_COLOR_MODULE_COLOR_NAME";
    public static final String KEY_STICKER = "KEY_STICKER";
    public static final String KEY_FLOAT_VIEW = "KEY_FLOAT_VIEW";
    public static final String KEY_FLOAT_VIEW_GRANT = "KEY_FLOAT_VIEW_GRANT";
    public static final String KEY_MODULE_TAG = "KEY_MODULE_TAG";
    public static final String KEY_SHARE_DATA = "KEY_SHARE_DATA";
    public static final String KEY_SHARE_INFO = "KEY_SHARE_INFO";
    public static final String KEY_SHARE_CONTENT = "KEY_SHARE_CONTENT";
    public static final String KEY_SHARE_EXTRAS = "KEY_SHARE_EXTRAS";

    /**
     * Matched exactly and case-sensitively by isModulePackage.
     */
    private static final String MODULE_PACKAGE = "com.whatsapp";

    public static Bundle createLaunchBundle(int darkType) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DARK_TYPE, darkType);
        return bundle;
    }

    /**
     * Example: createBundle(1, "blue") gives getDarkType 1 and getThemeName "blue"; a null
     * colorName reads back as an empty string.
     */
    public static Bundle createBundle(int darkType, String colorName) {
        Bundle bundle = createLaunchBundle(darkType);
        bundle.putString(KEY_COLOR_NAME, colorName);
        return bundle;
    }

    /**
     * -1 when the bundle carries no dark type.
     */
    public static int getDarkType(Bundle bundle) {
        return bundle == null ? -1 : bundle.getInt(KEY_DARK_TYPE, -1);
    }

    public static String getThemeName(Bundle bundle) {
        return getString(bundle, KEY_COLOR_NAME);
    }

    public static String getModuleTag(Bundle bundle) {
        return getString(bundle, KEY_MODULE_TAG);
    }

    /**
     * The constant is the receiver, so a null packageName gives false instead of throwing.
     */
    public static boolean isModulePackage(String packageName) {
        return MODULE_PACKAGE.equals(packageName);
    }

    public static String getSticker(Bundle bundle) {
        return getString(bundle, KEY_STICKER);
    }

    public static String getFloatView(Bundle bundle) {
        return getString(bundle, KEY_FLOAT_VIEW);
    }

    public static String getFloatViewGrant(Bundle bundle) {
        return getString(bundle, KEY_FLOAT_VIEW_GRANT);
    }

    public static String getShareData(Bundle bundle) {
        return getString(bundle, KEY_SHARE_DATA);
    }

    public static String getShareInfo(Bundle bundle) {
        return getString(bundle, KEY_SHARE_INFO);
    }

    public static String getShareContent(Bundle bundle) {
        return getString(bundle, KEY_SHARE_CONTENT);
    }

    public static String getShareExtras(Bundle bundle) {
        return getString(bundle, KEY_SHARE_EXTRAS);
    }

    private static String getString(Bundle bundle, String key) {
        if (bundle == null) {
            return "";
        }
        String value = bundle.getString(key);
        return value == null ? "" : value;
    }
}
