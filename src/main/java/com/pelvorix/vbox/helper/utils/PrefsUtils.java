/*
 * apply returns at once: the in-memory preferences change immediately and the disk write follows
 * in the background.
 */
package com.pelvorix.vbox.helper.utils;

import android.content.SharedPreferences;

/**
 * Writes a preferences editor's changes; save and apply are the same.
 */
public class PrefsUtils {
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
