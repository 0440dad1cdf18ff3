/*
 * Scans a string code point by code point and returns the first one whose Unicode category is
 * OTHER_SYMBOL; containsTrigger only tests whether that result is non-empty, so null and empty
 * text give false.
 */
package com.pelvorix.vbox.main.client.assistant;

import android.text.TextUtils;

/**
 * Finds the trigger of the text rain in a message: an emoji or other pictographic symbol.
 */
public class WaTextUtils {

    public static boolean containsTrigger(String text) {
        return splitTrigger(text).length() > 0;
    }

    /**
     * The first trigger symbol of the text, or "" when it has none.
     */
    public static CharSequence splitTrigger(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            // Stepping by charCount keeps surrogate pairs together, so a symbol outside the Basic
            // Multilingual Plane is returned as both of its chars.
            int length = Character.charCount(codePoint);
            if (Character.getType(codePoint) == Character.OTHER_SYMBOL) {
                return text.substring(i, i + length);
            }
            i += length;
        }
        return "";
    }
}
