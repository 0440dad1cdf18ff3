/*
 * Reads connectivity, the country and the last network location through the process's Application,
 * which ActivityThread looks up on each call. cacheLocation writes the country, and the
 * coordinates when known, together with a timestamp, to the VPN preference store.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import cynotra.android.app.ActivityThread;

/**
 * Network state and the device's region and rough location.
 */
public class NetworkUtil {

    private static Context context() {
        return ActivityThread.currentApplication.call();
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no ConnectivityManager or no active network. Both callers treat that
        // as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile" and so on; "none" when offline.
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        String type = info == null ? null : info.getTypeName();
        // Lower-cased with Locale.US so the result does not depend on the device language: "WIFI"
        // becomes "wifi".
        return type == null ? "none" : type.toLowerCase(Locale.US);
    }

    /**
     * The country of the SIM or, without one, of the device's locale.
     */
    public static String getCountry() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts the same as an empty SIM country, and both fall back
        // to the default locale.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // SIM ISO codes come in lowercase, such as "cn"; upper-casing with Locale.US makes them
        // match locale codes such as "CN".
        return country.toUpperCase(Locale.US);
    }

    public static boolean isChinaRegion() {
        // Depends on the SIM before the locale, so a CN SIM counts as China even with another
        // locale.
        return "CN".equals(getCountry());
    }

    /**
     * Stores the country and the last network location in the VPN store, where the VPN screens
     * read them to sort servers by distance.
     */
    public static void cacheLocation() {
        Context context = context();
        SharedPreferences.Editor editor = context.getSharedPreferences(AppPreferenceKeys.VPN_MAGIC_PRIVATE, Context.MODE_PRIVATE).edit();
        // The country is written before the location attempt, so it is saved even if the location
        // lookup fails.
        editor.putString(AppPreferenceKeys.KEY_LOCAL_COUNTRY_NET, getCountry());
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the cached last fix from the network provider is read; no new location request
            // is made.
            Location location = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Without a fix, the latitude and longitude from an earlier call are left in the
            // store.
            if (location != null) {
                editor.putString(AppPreferenceKeys.KEY_LOCAL_COUNTRY_NET_LAT, String.valueOf(location.getLatitude()));
                editor.putString(AppPreferenceKeys.KEY_LOCAL_COUNTRY_NET_LON, String.valueOf(location.getLongitude()));
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or provider
        }
        // The timestamp is always updated, even when no location was found.
        editor.putLong(AppPreferenceKeys.KEY_LOCAL_COUNTRY_NET_GETTIME, System.currentTimeMillis());
        editor.apply();
    }
}
