/*
 * Keeps an in-memory cache of one named preference group per name and backs it with a SQLite
 * table, where each row is keyed by group name and key and stores a string value plus a type tag.
 * Every database access runs inside a DbSession, which holds a process-wide ReentrantLock and an
 * exclusive lock on a shared lock file until it is closed, so only one thread in any process works
 * on the database at a time. Reads are served from the cache; entries flagged by markStale are
 * read again from the database before use. commitEdits writes all changes in one transaction and
 * then broadcasts one intent per changed key. clear deletes the group's rows and broadcasts a
 * clear intent. Values go through tagOf and serialize on the way in and through parseValue on the
 * way out.
 */
package com.pelvorix.vbox.main.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Process;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.pelvorix.vbox.main.ESApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

// Preferences shared between processes, stored in a SQLite database guarded by a file lock.
public class MultiProcessPreference {

    private static final String DB_NAME = "vbsp.db";
    /**
     * Created lazily by the first getInstance call and shared by every instance, so all sessions
     * in the process use one lock-file channel.
     */
    private static FileLocker sLocker;
    private static final String LOCK_FILE_NAME = "mpsp.lock";
    /**
     * Holds one instance per preference name for the life of the process. It is only accessed
     * inside the synchronized getInstance.
     */
    private static Map<String, MultiProcessPreference> sInstances = new HashMap<>();

    private Uri uri;
    private String prefName;
    /**
     * Serves both as the cache and as the monitor that guards it; every read or write of the map
     * happens inside synchronized (entries).
     */
    private Map<String, Entry> entries;
    private Context context;

    /**
     * The locker is created before the instance because the constructor's loadAll opens a session
     * through it. The passed context only locates the lock file; the instance itself is built on
     * ESApplication.getInstance().
     */
    public synchronized static MultiProcessPreference getInstance(Context context, String prefName) {
        if (sLocker == null) {
            sLocker = new FileLocker(context.getApplicationContext(), context.getFileStreamPath(LOCK_FILE_NAME));
        }

        MultiProcessPreference pref = sInstances.get(prefName);
        if (pref == null) {
            pref = new MultiProcessPreference(ESApplication.getInstance(), prefName);
            sInstances.put(prefName, pref);
        }

        return pref;
    }

    private MultiProcessPreference(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
        this.uri = Uri.parse("content://" + context.getPackageName() + DbContract.AUTHORITY_SUFFIX + "/" + prefName);
        this.entries = new HashMap<>();

        // Loads every stored row for this name into the cache, keeping the rule that the map is
        // only touched under its own monitor.
        synchronized (entries) {
            loadAll();
        }
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * A key that is absent from the cache returns null without querying the database. A stale
     * entry is read again first; if its row is gone, refreshEntry removes the entry and null is
     * returned.
     */
    public Object get(String key) {
        synchronized (entries) {
            Entry entry = entries.get(key);
            if (entry == null) {
                return null;
            }

            if (entry.dirty) {
                if (!this.refreshEntry(entry)) {
                    return null;
                }
            }

            // Set values come back as copies, so a caller cannot change the cached set.
            return entry.getValue();
        }
    }

    /**
     * This follows the same path as get. A key never loaded or marked stale counts as absent, so
     * rows added by another process show up here only after markStale or resetCache.
     */
    public boolean contains(String key) {
        synchronized (entries) {
            Entry entry = entries.get(key);
            if (entry == null) {
                return false;
            }

            if (entry.dirty) {
                if (!this.refreshEntry(entry)) {
                    return false;
                }
            }
            return true;
        }
    }

    // Writes the changed values; a value equal to nullValue or null removes the key.
    public boolean commitEdits(Map<String, Object> changed, Object nullValue) {
        // Collects the keys whose stored state actually changed: deletes that removed at least one
        // row, and puts whose value differs from the cached one. Only these keys are broadcast,
        // and they decide the return value.
        Set<String> keys = new HashSet<String>();
        DbSession session = null;

        try {
            synchronized (entries) {
                // The write session holds both locks for the whole loop. If openSession returns
                // null, the first call on the session throws and the catch path runs.
                session = sLocker.openSession(true);

                for (Map.Entry<String, Object> e : changed.entrySet()) {
                    String key = e.getKey();
                    Object newValue = e.getValue();
                    // The sentinel is compared by reference, so an equal but distinct object is
                    // stored as an ordinary value.
                    if (newValue == nullValue || newValue == null) {
                        entries.remove(key);
                        // beginTx starts a transaction only once, so every delete and replace in
                        // this loop shares one transaction, which session.close commits.
                        session.beginTx();
                        String where = DatabaseUtilsCompat.concatenateWhere(DbContract.NAME_COLUMN + " = ? ", DbContract.KEY_COLUMN + "= ?");
                        String[] args = new String[]{prefName, key};
                        if (session.getDatabase().delete(DbContract.TABLE_NAME, where, args) > 0) {
                            keys.add(key);
                        }
                        continue;
                    }

                    Entry entry = entries.get(key);
                    if (entry == null) {
                        entry = new Entry();
                        entries.put(key, entry);
                    }

                    // A stale entry is read again inside the same locked session, so the
                    // comparison below uses the value another process may have stored.
                    if (entry.dirty) {
                        SQLiteDatabase db = session.getDatabase();
                        String[] projection = DbContract.KEY_PROJECTION;
                        String where = DatabaseUtilsCompat.concatenateWhere(DbContract.NAME_COLUMN + " = ? ", DbContract.KEY_COLUMN + "= ?");
                        String[] args = new String[]{prefName, entry.key};

                        Cursor c = db.query(
                                DbContract.TABLE_NAME,
                                projection,
                                where,
                                args,
                                null,
                                null,
                                null);

                        // KEY_PROJECTION puts the key at index 0, the value at 1 and the tag at 2.
                        if (c.moveToNext()) {
                            entry.value = parseValue(c.getString(1), c.getString(2));
                        } else {
                            entry.value = null;
                        }
                        c.close();

                        entry.dirty = false;
                    }

                    // An equal value skips both the write and the broadcast. For example, a cached
                    // Integer 5 against a new Integer 5 is skipped, but a new Long 5 is not equal,
                    // so it is written with tag_long.
                    if (newValue != null ? !newValue.equals(entry.value) : entry.value != null) {
                        keys.add(key);
                        entry.key = key;
                        entry.value = newValue;
                        session.beginTx();
                        ContentValues values = new ContentValues();
                        values.put(DbContract.KEY_COLUMN, key);
                        values.put(DbContract.VALUE_COLUMN, serialize(newValue));
                        values.put(DbContract.TAG_COLUMN, tagOf(newValue).getTagValue());
                        values.put(DbContract.NAME_COLUMN, prefName);
                        // The unique index on (name, key) makes replace overwrite an existing row
                        // instead of adding a second one.
                        session.getDatabase().replace(DbContract.TABLE_NAME, null, values);
                    }
                }

            }
        } catch (Exception e) {
            // On any failure nothing is reported as changed, and every submitted key is marked
            // stale so its next read comes from the database. The open transaction is ended
            // without setTransactionSuccessful, which rolls it back.
            e.printStackTrace();
            keys.clear();
            for (String key : changed.keySet()) {
                markStale(key);
            }
            if (session != null && session.inTransaction) {
                session.inTransaction = false;
                try {
                    session.getDatabase().endTransaction();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } finally {
            if (session != null) {
                // Commits any transaction still open and releases the file lock and the thread
                // lock.
                session.close();
            }
        }

        // Broadcasts are sent only after both locks have been released.
        this.notifyChanged(keys);
        return keys.size() > 0;
    }

    /**
     * If any entry is stale, the whole cache is reloaded. This also drops placeholders that
     * markStale created for keys that have no row.
     */
    public Map<String, Object> getAll() {
        Map<String, Object> all = new HashMap<>();

        synchronized (entries) {
            boolean dirty = false;
            for (Map.Entry<String, Entry> e : entries.entrySet()) {
                if (e.getValue().dirty) {
                    dirty = true;
                    break;
                }
            }

            if (dirty) {
                entries.clear();
                loadAll();
            }

            for (Map.Entry<String, Entry> e : entries.entrySet()) {
                all.put(e.getKey(), e.getValue().getValue());
            }
        }

        return all;
    }

    public boolean clear() {
        int count = 0;
        synchronized (entries) {
            entries.clear();

            // Clears the cache before touching the database, so the cache is empty even if the
            // delete fails.
            DbSession session = sLocker.openSession(true);
try {
    String where = DbContract.NAME_COLUMN + " = ? ";
    // Deletes only the rows of this group; the returned row count decides whether a clear
    // broadcast is sent.
    count = session.getDatabase().delete(DbContract.TABLE_NAME, where, new String[]{prefName});
} catch (Exception e) {
    e.printStackTrace();
} finally {
    if (session != null) {
        session.close();
    }
}

        }

        // A group that had no stored rows returns false and sends no broadcast.
        if (count > 0) {
            this.notifyCleared();
            return true;
        }
        return false;
    }

    // Drops the cache and reloads all entries from the database.
    public void resetCache() {
        synchronized (entries) {
            entries.clear();
            this.loadAll();
        }
    }

    // Marks the entry so that its value is read again from the database on next access.
    public void markStale(String key) {
        // Adds a placeholder entry when the key is absent, so get and contains will query the
        // database for a key another process may have added. If no row exists there, refreshEntry
        // removes the placeholder.
        synchronized (entries) {
            Entry entry = entries.get(key);
            if (entry == null) {
                entry = new Entry();
                entries.put(key, entry);
            }
            entry.key = key;
            entry.dirty = true;
        }
    }

    /**
     * The value stays null until it is loaded. dirty means the value must be read again before
     * use, and key is set by loadAll, markStale or commitEdits.
     */
    private static class Entry {
        private Object value;
        public String key;
        public boolean dirty;

        public Object getValue() {
            if (value instanceof Set) {
                return new HashSet<String>((Set<String>) value);
            }
            return value;
        }
    }

    /**
     * The tag strings are stored in the tag column and tell parseValue which type to rebuild.
     */
    enum ValueTag {
        TAG_INTEGER("tag_integer"),
        TAG_SET("tag_set"),
        TAG_BOOLEAN("tag_boolean"),
        TAG_LONG("tag_long"),
        TAG_FLOAT("tag_float"),
        TAG_STRING("tag_string");

        private String tagValue;

        ValueTag(String tagValue) {
            this.tagValue = tagValue;
        }

        public String getTagValue() {
            return tagValue;
        }

        /**
         * Any unrecognised tag maps to TAG_STRING, so such a row is read back as a String.
         */
        public static ValueTag fromTag(String tagValue) {
            switch (tagValue) {
                case "tag_integer":
                    return TAG_INTEGER;
                case "tag_set":
                    return TAG_SET;
                case "tag_boolean":
                    return TAG_BOOLEAN;
                case "tag_long":
                    return TAG_LONG;
                case "tag_float":
                    return TAG_FLOAT;
                case "tag_string":
                    return TAG_STRING;
                default:
                    return TAG_STRING;
            }
        }
    }

    /**
     * Table and column names are shared by the SQL, the queries and the broadcast extras.
     */
    public static class DbContract {
        public static String ID_COLUMN = "_id";
        public static String KEY_COLUMN = "sp_key";
        public static String VALUE_COLUMN = "sp_value";
        public static String TAG_COLUMN = "sp_tag";
        public static String NAME_COLUMN = "sp_name";
        public static String TABLE_NAME = "sp_form";
        public static String INDEX_NAME = "sp_index";

        public static final String AUTHORITY_SUFFIX = ".multiprocess.preference";

        public static String CREATE_TABLE_SQL = "CREATE TABLE if not exists "
                + TABLE_NAME + " ("
                + KEY_COLUMN + " TEXT, "
                + VALUE_COLUMN + " TEXT ,"
                + TAG_COLUMN + " TEXT ,"
                + NAME_COLUMN + " TEXT )";

        /**
         * The unique index on (name, key) allows one row per key in each group, which turns
         * replace into an upsert.
         */
        public static String CREATE_INDEX_SQL = "CREATE UNIQUE INDEX if not exists "
                + INDEX_NAME
                + " on "
                + TABLE_NAME
                + " (" + NAME_COLUMN + ", "
                + KEY_COLUMN + ")";

        public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * readAll reads these columns by position 0 to 3, so their order must match.
         */
        public static final String[] FULL_PROJECTION = new String[] {
                NAME_COLUMN,
                KEY_COLUMN,
                VALUE_COLUMN,
                TAG_COLUMN,
        };

        public static final String[] KEY_PROJECTION = new String[] {
                KEY_COLUMN,
                VALUE_COLUMN,
                TAG_COLUMN,
        };

        /**
         * These are the actions of the broadcasts from notifyChanged and notifyCleared. The pid
         * extra lets a receiver recognise intents sent by its own process.
         */
        public static final String ACTION_CHANGED = "shared_pref_change";
        public static final String ACTION_CLEARED = "shared_pref_clear";
        public static final String EXTRA_PID = "pid";
    }

    // Opens database sessions guarded by a lock on the given file.
    private static class FileLocker {
        /**
         * The channel is opened once per process. If opening fails it stays null, and every
         * openSession then returns null.
         */
        private FileChannel channel;
        private Context context;

        public FileLocker(Context context, File lockFile) {
            this.context = context;
            try {
                channel = new RandomAccessFile(lockFile, "rw").getChannel();
            } catch (Exception e) {
            }
        }

        /**
         * Returns null when the session cannot be built, for example when locking or opening the
         * database throws.
         */
        public DbSession openSession(boolean write) {
            try {
                return new DbSession(context, channel, write);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // Holds the in-process lock, the file lock and an open database until closed.
    private static class DbSession {
        private SQLiteDatabase db;
        private FileLock fileLock;
        private SQLiteOpenHelper helper;
        private boolean closed;
        private boolean inTransaction;
        /**
         * Static, so at most one session is open at a time across all instances and threads in the
         * process. Without it, a second thread calling channel.lock on the same channel would get
         * an OverlappingFileLockException instead of waiting.
         */
        private static ReentrantLock THREAD_LOCK = new ReentrantLock();

        public DbSession(Context context, FileChannel channel, boolean write) throws IOException {
            // Ensure the same process lock exclusively
            THREAD_LOCK.lock();

            try {
                // Blocks until no other process holds the file lock. The lock is exclusive even
                // for read sessions.
                fileLock = channel.lock();
                // Each session builds a new helper and opens the database, and close shuts both
                // again.
                helper = new DbHelper(context);
                if (write) {
                    db = helper.getWritableDatabase();
                } else {
                    db = helper.getReadableDatabase();
                }
            } catch (Exception e) {
                // On failure the locks already taken are released and the exception is rethrown,
                // so no half-open session is left holding a lock.
                if (fileLock != null) {
                    try {
                        fileLock.release();
                    } catch (Exception e2) {
                    }
                }
                THREAD_LOCK.unlock();
                throw e;
            }
        }

        /**
         * The closed flag makes repeated calls do nothing. close must run on the thread that
         * opened the session, because ReentrantLock.unlock throws IllegalMonitorStateException on
         * any other thread.
         */
        public void close() {
            if (closed) {
                return;
            }

            try {
                // A transaction still open at close is marked successful, so every write made
                // through the session is committed here.
                if (inTransaction) {
                    inTransaction = false;
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
                db.close();
                helper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The locks are released only after the database is closed, so the next holder
                // finds no open handle from this session.
                fileLock.release();
            } catch (Exception e) {
            }
            THREAD_LOCK.unlock();
            closed = true;
        }

        public SQLiteDatabase getDatabase() {
            return db;
        }

        /**
         * Calls made while a transaction is already open do nothing, so many writes share one
         * transaction.
         */
        public void beginTx() {
            if (!inTransaction) {
                inTransaction = true;
                db.beginTransaction();
            }
        }

        public void endTx() {
            if (inTransaction) {
                inTransaction = false;
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        @Override
        protected void finalize() throws Throwable {
            this.close();
        }
    }

    // Database helper that creates the preference table and its index.
    private static class DbHelper extends SQLiteOpenHelper {
        /**
         * onCreate drops any existing table before creating it. onUpgrade does nothing, so a
         * database at an older version keeps its schema.
         */
        private static final int VERSION = 2;

        public DbHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DbContract.DROP_TABLE_SQL);
            db.execSQL(DbContract.CREATE_TABLE_SQL);
            db.execSQL(DbContract.CREATE_INDEX_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Groups every row by name and then by key, skipping rows with any empty column. For a
         * repeated (name, key) pair the last row read wins.
         */
        private Map<String, Map<String, Row>> readAll(SQLiteDatabase db) {
            Map<String, Map<String, Row>> results = new HashMap<>();
            try {
                Cursor c = db.query(
                        DbContract.TABLE_NAME,
                        DbContract.FULL_PROJECTION,
                        null,
                        null,
                        null,
                        null,
                        null);

                while (c.moveToNext()) {
                    String groupName = c.getString(0);
                    String key = c.getString(1);
                    String value = c.getString(2);
                    String tag = c.getString(3);
                    if (!TextUtils.isEmpty(groupName)
                            && !TextUtils.isEmpty(key)
                            && !TextUtils.isEmpty(value)
                            && !TextUtils.isEmpty(tag)) {

                        Map<String, Row> rows = results.get(groupName);
                        if (rows == null) {
                            rows = new HashMap<>();
                            results.put(groupName, rows);
                        }

                        Row row = rows.get(key);
                        if (row == null) {
                            row = new Row();
                            rows.put(key, row);
                        }

                        row.tag = tag;
                        row.value = value;
                    }
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        /**
         * Writes every row in one transaction; on an exception endTransaction runs without a
         * success mark, so none of the writes are kept.
         */
        private void writeAll(SQLiteDatabase db, Map<String, Map<String, Row>> results) {
            try {
                db.beginTransaction();

                for (Map.Entry<String, Map<String, Row>> f : results.entrySet()) {
                    String spName = f.getKey();
                    for (Map.Entry<String, Row> r : f.getValue().entrySet()) {
                        String key = r.getKey();
                        Row row = r.getValue();

                        ContentValues values = new ContentValues();
                        values.put(DbContract.NAME_COLUMN, spName);
                        values.put(DbContract.KEY_COLUMN, key);
                        values.put(DbContract.VALUE_COLUMN, row.value);
                        values.put(DbContract.TAG_COLUMN, row.tag);

                        db.replace(DbContract.TABLE_NAME, null, values);
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        private static class Row {
            public String value;
            public String tag;
        }
    };

    /**
     * Rebuilds a typed value from its stored string and tag. A malformed number throws
     * NumberFormatException to the caller, and malformed set JSON yields null.
     */
    private Object parseValue(String value, String tag) {
        ValueTag vTag = ValueTag.fromTag(tag);
        switch (vTag) {
            case TAG_INTEGER:
                return Integer.valueOf(value);
            case TAG_BOOLEAN:
                // The Integer is unboxed for the comparison, so "1" gives true and "0" or "2"
                // gives false.
                return Integer.valueOf(value) == 1;
            case TAG_STRING:
                return String.valueOf(value);
            case TAG_FLOAT:
                return Float.valueOf(value);
            case TAG_LONG:
                return Long.valueOf(value);
            case TAG_SET:
                try {
                    // Sets are stored as a JSON array of strings, as written by serialize.
                    JSONArray jsonArray = new JSONArray(value);
                    Set<String> set = new HashSet<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        set.add((String) jsonArray.get(i));
                    }
                    return set;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Types not listed here fall back to TAG_STRING, are stored through String.valueOf and come
     * back as a String. For example, a Double 1.5 is read back as the String "1.5".
     */
    private ValueTag tagOf(Object input) {
        if (input instanceof Integer) {
            return ValueTag.TAG_INTEGER;
        } else if (input instanceof String) {
            return ValueTag.TAG_STRING;
        } else if (input instanceof Float) {
            return ValueTag.TAG_FLOAT;
        } else if (input instanceof Long) {
            return ValueTag.TAG_LONG;
        } else if (input instanceof Set) {
            return ValueTag.TAG_SET;
        } else if (input instanceof Boolean) {
            return ValueTag.TAG_BOOLEAN;
        }
        return ValueTag.TAG_STRING;
    }

    private String serialize(Object input) {
        ValueTag tag = tagOf(input);
        switch (tag) {
            case TAG_INTEGER:
            case TAG_FLOAT:
            case TAG_LONG:
            case TAG_STRING:
                return String.valueOf(input);
            case TAG_BOOLEAN:
                // Booleans are stored as 1 or 0, the form parseValue expects.
                return String.valueOf((Boolean) input ? 1 : 0);
            case TAG_SET:
                // The array order follows the set's iteration order, which does not matter because
                // parseValue rebuilds a HashSet.
                JSONArray jsonArray = new JSONArray(new ArrayList((Set<String>) input));
                return jsonArray.toString();
            default:
                return String.valueOf(input);
        }
    }

    /**
     * Sends one broadcast per key. The extras are keyed by the column-name strings, plus the
     * sender's pid.
     */
    private void notifyChanged(Set<String> keys) {
        for (String key : keys) {
            Intent changed = new Intent(DbContract.ACTION_CHANGED);
            changed.putExtra(DbContract.NAME_COLUMN, prefName);
            changed.putExtra(DbContract.KEY_COLUMN, key);
            changed.putExtra(DbContract.EXTRA_PID, Process.myPid());
            context.sendBroadcast(changed);
        }
    }

    private void notifyCleared() {
        Intent cleared = new Intent(DbContract.ACTION_CLEARED);
        cleared.putExtra(DbContract.NAME_COLUMN, prefName);
        cleared.putExtra(DbContract.EXTRA_PID, Process.myPid());
        context.sendBroadcast(cleared);
    }

    /**
     * The caller must hold the entries monitor. Rows are added without clearing the map, so a
     * loaded row replaces a cached entry with the same key, while keys with no row stay in the
     * cache.
     */
    private void loadAll() {
        DbSession session = sLocker.openSession(false);
        try {
            String[] projection = DbContract.KEY_PROJECTION;
            String where = DbContract.NAME_COLUMN + " = ? ";
            String[] args = new String[]{prefName};

            Cursor c = session.getDatabase().query(
                    DbContract.TABLE_NAME,
                    projection,
                    where,
                    args,
                    null,
                    null,
                    null);

            // Each loaded entry is marked clean and its value parsed immediately.
            while (c.moveToNext()) {
                Entry entry = new Entry();
                entry.key = c.getString(0);
                entry.value = parseValue(c.getString(1), c.getString(2));
                entry.dirty = false;
                entries.put(entry.key, entry);
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Returns false and drops the entry when its row no longer exists. If the query throws, remove
     * stays false, so the entry keeps its previous value and is marked clean.
     */
    private boolean refreshEntry(Entry entry) {
        boolean remove = false;
        DbSession session = sLocker.openSession(false);
        try {
            String[] projection = DbContract.KEY_PROJECTION;
            String where = DatabaseUtilsCompat.concatenateWhere(DbContract.NAME_COLUMN + " = ? ", DbContract.KEY_COLUMN + "= ?");
            String[] args = new String[]{prefName, entry.key};

            Cursor c = session.getDatabase().query(
                    DbContract.TABLE_NAME,
                    projection,
                    where,
                    args,
                    null,
                    null,
                    null);

            if (c.moveToNext()) {
                entry.value = parseValue(c.getString(1), c.getString(2));
            } else {
                remove = true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }
        }

        // The removal happens after the session is closed; the caller still holds the entries
        // monitor.
        if (remove) {
            entries.remove(entry.key);
            return false;
        }

        entry.dirty = false;
        return true;
    }
}
