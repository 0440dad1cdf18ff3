package unnamed;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class ProviderPrefs {

    public static Context appContext;

    public static void checkInitialized() {
        if (appContext == null) {
            throw new IllegalStateException("context has not been initialed");
        }
    }

    public static void init(Application app) {
        appContext = app.getApplicationContext();
    }

    public static synchronized void putString(String key, String value) {
        // The setters catch everything, including the uninitialized case, and only print it; the
        // getters let it propagate.
        try {
            checkInitialized();
            Uri uri = Uri.parse(ProviderUri.buildAuthority(appContext) + "/string/" + key);
            ContentResolver resolver = appContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void putLong(String key, Long value) {
        try {
            checkInitialized();
            Uri uri = Uri.parse(ProviderUri.buildAuthority(appContext) + "/long/" + key);
            ContentResolver resolver = appContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized String getString(String key, String defaultValue) {
        checkInitialized();
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = Uri.parse(ProviderUri.buildAuthority(appContext) + "/string/" + key);
        String type = resolver.getType(uri);
        // A provider answer of null or the text "null" means nothing is stored, so the default is
        // returned.
        if (type == null || type.equals("null")) {
            return defaultValue;
        }
        return type;
    }

    public static synchronized long getLong(String key, long defaultValue) {
        checkInitialized();
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = Uri.parse(ProviderUri.buildAuthority(appContext) + "/long/" + key);
        String type = resolver.getType(uri);
        if (type == null || type.equals("null")) {
            return defaultValue;
        }
        // A non-numeric answer makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(type);
    }
}
