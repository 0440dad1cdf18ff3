/*
 * Probes the device ROM with three independent static checks, each of which returns false when its
 * probe throws.
 */
package com.pelvorix.vbox.main.util;

import android.os.Build;

import java.lang.reflect.Method;

public class RomUtils {
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

    /**
     * getMethod throws NoSuchMethodException rather than returning null, so the result is true
     * exactly when Build has a public no-argument hasSmartBar method.
     */
    public static boolean hasSmartBar() {
        try {
            Method method = Build.class
                    .getMethod("hasSmartBar");

            if (method != null) {
                return true;
            }
        } catch (final Exception e) {

        }
        return false;
    }

    /**
     * True when any one of the three property lookups returns non-null; all three null, or any
     * exception, gives false.
     */
    public static boolean isMiui() {
        try {
            BuildProp buildProp = BuildProp.getInstance();
            return !(buildProp.getPropertyOrDefault(MIUI_VERSION_CODE_PROP, null) == null
                    && buildProp.getPropertyOrDefault(MIUI_VERSION_NAME_PROP, null) == null
                    && buildProp.getPropertyOrDefault(MIUI_STORAGE_PROP, null) == null);
        } catch (final Exception e) {
            return false;
        }
    }

    public static boolean isHuawei() {
        try {
            // Manufacturer and brand are compared ignoring case, while the third check requires
            // the emui lookup text to start with EmotionUI, with case significant.
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")
                    || Build.BRAND.equalsIgnoreCase("Huawei")
                    || BuildProp.getInstance().getPropertyOrDefault("ro.build.version.emui", "").startsWith("EmotionUI")) {
                return true;
            }
        } catch (final Exception e) {

        }
        return false;
    }
}
