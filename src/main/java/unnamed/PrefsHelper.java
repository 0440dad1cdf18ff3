/*
 * Wraps one private SharedPreferences file with typed getters and a write path that skips
 * unchanged values. putValue and removeKey commit synchronously and then record the value in an
 * in-memory map. That map is held through a SoftReference, so the garbage collector may drop it
 * and later lookups simply miss. The plain getters read the store directly and never consult the
 * map. Only putValue and getCachedString read the cache, and getCachedString fills it on a miss.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {

    /**
     * Null until the first putCached; a cleared referent is treated by every reader as an empty
     * cache.
     */
    public static SoftReference<Map<String, Object>> cache = null;

    public static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("SPHelper_sp_main", 0);
    }

    public static Object getCached(String key) {
        Map<String, Object> cahce;
        if (cache == null || (cahce = cache.get()) == null) {
            return null;
        }
        return cahce.get(key);
    }

    public static void putCached(String key, Object value) {
        Map<String, Object> cahce;
        // Creates the map on first use and again after its referent has been collected, then
        // stores the pair; a null value is stored as an explicit mapping.
        if (cache == null) {
            cahce = new HashMap<String, Object>();
            cache = new SoftReference(cahce);
        } else {
            cahce = cache.get();
            if (cahce == null) {
                cahce = new HashMap<String, Object>();
                cache = new SoftReference(cahce);
            }
        }
        cahce.put(key, value);
    }

    public static void clearCache() {
        Map<String, Object> cahce;
        if (cache != null && (cahce = cache.get()) != null) {
            cahce.clear();
        }
    }


    public static void removeKey(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }
        Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
        // Caching null makes later cache reads miss, so getCachedString rereads the store instead
        // of returning the old value.
        putCached(key, null);
    }

    /**
     * Synchronized on the class, so the cache check and the write can't interleave with another
     * putValue call.
     */
    public static synchronized <T> void putValue(Context context, String key, T value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }
        // The value must be non-null. A value equal to the cached one is not rewritten, and a key
        // with no cache entry is always written.
        if (value.equals(getCached(key))) {
            return;
        }
        Editor editor = preferences.edit();
        // Only Boolean, String, Integer, Long and Float are written; any other type commits an
        // empty edit but is still cached.
        if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        }
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        }
        if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        }
        if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        }
        editor.commit();
        putCached(key, value);
    }

    public static void clearAll(Context context) {
        Editor editor = getPreferences(context).edit();
        editor.clear();
        editor.commit();
        // Clearing the map after the commit keeps stale cache entries from making putValue skip
        // rewriting a key that is now gone.
        clearCache();
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getLong(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getFloat(key, defaultValue);
    }

    public static Map<String, ?> getAllEntries(Context context) {
        return getPreferences(context).getAll();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return false;
        }
        return preferences.contains(key);
    }


    /**
     * Checks presence first, so the defaults below never stand in for a missing key. Type names
     * match without regard to case, e.g. "INT" reads with getInt, and an unknown name gives null.
     */
    public static Object getValueByType(Context context, String key, String type) {
        if (!contains(context, key)) {
            return null;
        }
        if (type.equalsIgnoreCase("string")) {
            return getStringPref(context, key, null);
        }
        if (type.equalsIgnoreCase("boolean")) {
            return Boolean.valueOf(getBoolean(context, key, false));
        }
        if (type.equalsIgnoreCase("int")) {
            return Integer.valueOf(getInt(context, key, 0));
        }
        if (type.equalsIgnoreCase("long")) {
            return Long.valueOf(getLong(context, key, 0));
        }
        if (type.equalsIgnoreCase("float")) {
            return Float.valueOf(getFloat(context, key, 0.0f));
        }
        if (type.equalsIgnoreCase("string_set")) {
            return getPreferences(context).getStringSet(key, null);
        }
        return null;
    }

    public static String getCachedString(Context context, String key, String type) {
        Object value = getCached(key);
        if (value != null) {
            // Concatenating with "" turns any cached object into text, e.g. Integer 5 gives "5".
            return value + "";
        }
        value = getValueByType(context, key, type);
        putCached(key, value);
        // An absent key caches null and returns the text "null"; the next call misses again and
        // rereads the store.
        return value + "";
    }


}
