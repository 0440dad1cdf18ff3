/*
 * Static helpers read the app's version from the package manager, device fields from Build, and
 * the default locale and time zone, and return them without throwing. The version lookups print
 * and swallow any failure and fall back to 0 or the literal text "null". The Build getters turn a
 * null field into an empty string. The zone lookup maps the default TimeZone ID through a fixed
 * table to a three-letter code, or returns null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 获取设备信息的一些工具方法
 */
public class DeviceInfo {
    /**
     * Keys are compared with the exact string from TimeZone.getID(), so a zone not listed, for
     * example "Europe/London", finds no entry, and the three offset-style keys match only an ID
     * spelled exactly that way.
     */
    public static final Map<String, String> TIMEZONE_ABBREVIATIONS;
    static {
        Map<String, String> map = new HashMap<>(64);
        map.put("Australia/Darwin", "ACT");
        map.put("Australia/Sydney", "AET");
        map.put("America/Argentina/Buenos_Aires", "AGT");
        map.put("Africa/Cairo", "ART");
        map.put("America/Anchorage", "AST");
        map.put("America/Sao_Paulo", "BET");
        map.put("Asia/Dhaka", "BST");
        map.put("Africa/Harare", "CAT");
        map.put("America/St_Johns", "CNT");
        map.put("America/Chicago", "CST");
        map.put("Asia/Shanghai", "CTT");
        map.put("Africa/Addis_Ababa", "EAT");
        map.put("Europe/Paris", "ECT");
        map.put("America/Indiana/Indianapolis", "IET");
        map.put("Asia/Kolkata", "IST");
        map.put("Asia/Tokyo", "JST");
        map.put("Pacific/Apia", "MIT");
        map.put("Asia/Yerevan", "NET");
        map.put("Pacific/Auckland", "NST");
        map.put("Asia/Karachi", "PLT");
        map.put("America/Phoenix", "PNT");
        map.put("America/Puerto_Rico", "PRT");
        map.put("America/Los_Angeles", "PST");
        map.put("Pacific/Guadalcanal", "SST");
        map.put("Asia/Ho_Chi_Minh", "VST");
        map.put("-05:00", "EST");
        map.put("-07:00", "MST");
        map.put("-10:00", "HST");
        // The table is wrapped read-only so callers of this public field cannot change it; a put
        // on it throws UnsupportedOperationException.
        TIMEZONE_ABBREVIATIONS = Collections.unmodifiableMap(map);
    }

    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try{
            // Flag 1 is PackageManager.GET_ACTIVITIES, though only versionCode is read from the
            // result.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 1);
            code = info.versionCode;
        }catch (Exception e){
            e.printStackTrace();
        }catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return code;

    }
    public static String getVersionName(Context context) {
        // This value is returned if the lookup fails, so callers get the four-letter text "null"
        // rather than a null reference; a package with no versionName still yields null.
        String ret = "null";
        PackageManager manager = context.getPackageManager();
        try{
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 1);
            ret = info.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return ret;
    }


    public static String getOsVersion() {
        String release = Build.VERSION.RELEASE;
        if (release == null) {
            release = "";
        }
        return release;
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        if (brand == null) {
            brand = "";
        }
        return brand;
    }

    public static String getModel() {
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        return model;
    }

    public static String getLanguage2() {
        // Gives only the language code, e.g. "en" for an en_US locale, without the country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取时区
     */
    public static String getTimezoneAbbreviation() {
        TimeZone tz = TimeZone.getDefault();

        // Gives null for any zone ID missing from the table, e.g. "Europe/Berlin".
        return TIMEZONE_ABBREVIATIONS.get(tz.getID());
    }

}
