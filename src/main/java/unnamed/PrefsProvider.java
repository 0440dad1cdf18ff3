/*
 * Exposes the SDK's preferences through a ContentProvider so other processes can reach them. Only
 * getType and update do work; query and insert answer null and delete answers 0.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Shares the SDK's preferences between processes: content://AUTHORITY/TYPE/KEY. update stores
 * the "value" column; getType answers the stored value as text, "null" when there is none.
 */
public class PrefsProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return PrefsHelper.getCachedString(getContext(), uri.getLastPathSegment(), uri.getPathSegments().get(0));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object value = values.get("value");
        // A missing or null value column stores nothing and reports 0 rows.
        if (value == null) {
            return 0;
        }
        // The type segment is not used. putValue gets only the key and the value object.
        PrefsHelper.putValue(getContext(), uri.getLastPathSegment(), value);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
