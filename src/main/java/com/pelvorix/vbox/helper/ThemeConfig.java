/*
 * Carries a Bundle through a Parcel as a plain string map and rebuilds a new Bundle from it.
 * writeBundle and readBundle must be used as a pair at the same Parcel position.
 */
package com.pelvorix.vbox.helper;

import android.os.Bundle;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public class ThemeConfig {

    /**
     * Each value is read with getString, so any non-string value is written as null. A null bundle
     * writes an empty map.
     */
    public static void writeBundle(Parcel out, Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String str : bundle.keySet()) {
                map.put(str, bundle.getString(str));
            }
        }
        out.writeMap(map);
    }

    /**
     * Every entry comes back as a string, and keys written with null values stay present with
     * null.
     */
    public static Bundle readBundle(Parcel in) {
        Bundle bundle = new Bundle();
        Map<String, String> map = in.readHashMap(
                String.class.getClassLoader());
        for (HashMap.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
