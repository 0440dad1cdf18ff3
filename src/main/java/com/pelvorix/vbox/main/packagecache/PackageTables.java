/*
 * Caches lists of package names in SQLite: one table holds recommended packages tagged freq or
 * other, and two login tables hold facebook and gp packages. Each read or save opens its own
 * DatabaseHelper, does its work and closes the database. A save first checks whether rows already
 * carry the given version and, only if none do, drops and recreates the table and inserts the
 * whole list inside a transaction, so each table holds a single version's full snapshot. The login
 * methods probe the table with hasColumn and create it when missing.
 */
package com.pelvorix.vbox.main.packagecache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackageTables {
    private static final String REC_APP_TABLE = "rec_app_pkg";
    private static final String FB_LOGIN_TABLE = "fblogin";
    private static final String GP_LOGIN_TABLE = "gplogin";
    private static final String COLUMN_PACKAGE_NAME = "packageName";
    private static final String COLUMN_VERSION = "version";
    private static final String COLUMN_PACKAGE_TYPE = "packageType";
    private static final String SEPARATOR = ",";

    /**
     * Type tags stored in packageType; freq and other go only to rec_app_pkg, facebook and gp only
     * to the two login tables.
     */
    private static final String FREQ_TYPE = "freq";
    private static final String OTHER_TYPE = "other";
    public static final String FACEBOOK_TYPE = "facebook";
    public static final String GP_TYPE = "gp";

    /**
     * All three tables share one layout: an integer row id, package name, type tag and integer
     * version.
     */
    private static final String CREATE_REC_APP_TABLE = "CREATE TABLE if not exists " + REC_APP_TABLE
            + " (_id INTEGER PRIMARY KEY," +
            COLUMN_PACKAGE_NAME + " TEXT," +
            COLUMN_PACKAGE_TYPE + " TEXT," +
            COLUMN_VERSION + " INTEGER )";

    private static final String CREATE_FB_LOGIN_TABLE = "CREATE TABLE if not exists " + FB_LOGIN_TABLE
            + " (_id INTEGER PRIMARY KEY," +
            COLUMN_PACKAGE_NAME + " TEXT," +
            COLUMN_PACKAGE_TYPE + " TEXT," +
            COLUMN_VERSION + " INTEGER )";

    private static final String CREATE_GP_LOGIN_TABLE = "CREATE TABLE if not exists " + GP_LOGIN_TABLE
            + " (_id INTEGER PRIMARY KEY," +
            COLUMN_PACKAGE_NAME + " TEXT," +
            COLUMN_PACKAGE_TYPE + " TEXT," +
            COLUMN_VERSION + " INTEGER )";

    private static final String DROP_REC_APP_TABLE = "DROP TABLE IF EXISTS " + REC_APP_TABLE;

    private static final String DROP_FB_LOGIN_TABLE = "DROP TABLE IF EXISTS " + FB_LOGIN_TABLE;

    private static final String DROP_GP_LOGIN_TABLE = "DROP TABLE IF EXISTS " + GP_LOGIN_TABLE;

    /**
     * create tables
     */
    public static void createTables(SQLiteDatabase db) {
        // Each table is dropped before being created, so calling this on an existing database
        // discards all cached rows, not only the schema.
        db.execSQL(DROP_REC_APP_TABLE);
        db.execSQL(CREATE_REC_APP_TABLE);

        db.execSQL(DROP_FB_LOGIN_TABLE);
        db.execSQL(CREATE_FB_LOGIN_TABLE);

        db.execSQL(DROP_GP_LOGIN_TABLE);
        db.execSQL(CREATE_GP_LOGIN_TABLE);
    }

    /**
     * drop tables
     */
    public static void dropTables(SQLiteDatabase db) {
        // Used by DatabaseHelper when upgrading from version 1, just before onCreate rebuilds all
        // three tables.
        db.execSQL(DROP_REC_APP_TABLE);
        db.execSQL(DROP_FB_LOGIN_TABLE);
        db.execSQL(DROP_GP_LOGIN_TABLE);
    }

    private static void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    private static void execSqlAlt(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    /**
     * Returns packages of one type from rec_app_pkg as a map from each name to itself; the
     * LinkedHashMap keeps first-seen order and collapses duplicate names into one entry.
     */
    public static Map<String, String> getPackageNamesByType(Context context, String type) {
        String[] columns = {BaseColumns._ID,
                COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        String selection = COLUMN_PACKAGE_TYPE + " =?";
        // Concatenation turns a null type into the text "null", which matches no tag that
        // savePackages stores, so the result is empty rather than an error.
        String[] selectArgs = {"" + type};
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(REC_APP_TABLE,
                columns, selection, selectArgs, null, null, null);
        Map<String, String> pns = new LinkedHashMap<>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String pn = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
                    pns.put(pn, pn);
                }
            }
        } catch (Exception e) {
            // A failure mid-read is printed and the entries gathered so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The database is closed after every call, so no connection stays open between reads.
        db.close();
        return pns;
    }

    /**
     * Reads the facebook login rows whose packageType equals type, in the order SQLite returns
     * them; unlike the map-based read, duplicates are kept.
     */
    public static List<String> getFbLoginPackages(Context context, String type) {
        String[] columns = {BaseColumns._ID,
                COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        String selection = COLUMN_PACKAGE_TYPE + " =?";
        String[] selectArgs = {"" + type};
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        List<String> pkgs = new ArrayList<>();

        // A missing table makes hasColumn return false, and the if-not-exists create leaves an
        // empty but queryable table instead of letting the query throw.
        if (!hasColumn(db, FB_LOGIN_TABLE, COLUMN_PACKAGE_NAME)) {
            db.execSQL(CREATE_FB_LOGIN_TABLE);
        }

        Cursor cursor = db.query(FB_LOGIN_TABLE,
                columns, selection, selectArgs, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String pn = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
                    pkgs.add(pn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return pkgs;
    }

    /**
     * Same steps as the facebook read, against the gp login table.
     */
    public static List<String> getGpLoginPackages(Context context, String type) {
        String[] columns = {BaseColumns._ID,
                COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        String selection = COLUMN_PACKAGE_TYPE + " =?";
        String[] selectArgs = {"" + type};
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        List<String> pkgs = new ArrayList<>();

        // Creates the gp table when an upgrade from version 2 has dropped it.
        if (!hasColumn(db, GP_LOGIN_TABLE, COLUMN_PACKAGE_NAME)) {
            db.execSQL(CREATE_GP_LOGIN_TABLE);
        }

        Cursor cursor = db.query(GP_LOGIN_TABLE,
                columns, selection, selectArgs, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String pn = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
                    pkgs.add(pn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return pkgs;
    }

    /**
     * Replaces rec_app_pkg with freqPkgs then otherPkgs under one version number, unless rows with
     * that version are already stored.
     */
    public static void savePackages(Context context, List<String> freqPkgs, List<String> otherPkgs, int version) {
        String[] columns = {BaseColumns._ID,
                COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        String selection = COLUMN_VERSION + " = ?";
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Only rows with exactly this version are fetched, so a non-empty result means the table
        // already holds this version and the method returns without writing. Example: table at 5,
        // a call with 6 finds no rows and rewrites everything as 6; a second call with 6 returns
        // early; a call with 4 also finds no rows and rewrites the table as 4.
        Cursor cursor = db.query(REC_APP_TABLE,
                columns, selection, new String[]{"" + version}, null, null, null);
        boolean needUpdate = false;
        if(cursor == null || cursor.getCount() == 0){
            needUpdate = true;
        } else {
            cursor.moveToFirst();
            int preVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
            if(preVersion < version) {
                //remove old table, create a new one
                needUpdate = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if ( !needUpdate ) {
            db.close();
            return;
        }

        // Drop and create run before the transaction starts; with both lists null or empty the
        // table ends up recreated but empty.
        execSqlAlt(db, DROP_REC_APP_TABLE);
        execSql(db, CREATE_REC_APP_TABLE);
        // All inserts share one transaction so they are written in a single commit; freq rows are
        // inserted before other rows, so their _id values are lower.
        db.beginTransaction();
        if (freqPkgs != null && freqPkgs.size() > 0) {
            for (String freqPkg : freqPkgs) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_PACKAGE_NAME, freqPkg);
                values.put(COLUMN_PACKAGE_TYPE, FREQ_TYPE);
                values.put(COLUMN_VERSION, version);
                // insert reports a failed row by returning -1 rather than throwing; the result is
                // not checked, so that row is skipped and the commit still happens.
                db.insert(REC_APP_TABLE, null, values);
            }
        }
        if (otherPkgs != null && otherPkgs.size() > 0) {
            for (String otherPkg : otherPkgs) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_PACKAGE_NAME, otherPkg);
                values.put(COLUMN_PACKAGE_TYPE, OTHER_TYPE);
                values.put(COLUMN_VERSION, version);
                db.insert(REC_APP_TABLE, null, values);
            }
        }
        // Marking success before endTransaction is what makes endTransaction commit instead of
        // roll back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Same version check and rewrite as savePackages, applied to the facebook login table with
     * every row tagged facebook.
     */
    public static void saveFbLoginPackages(Context context, List<String> fbLoginPkgs, int version) {
        String[] columns = {BaseColumns._ID,
                COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        String selection = COLUMN_VERSION + " = ?";
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Recreates the table if an upgrade dropped it and getFbLoginPackages has not yet run.
        if (!hasColumn(db, FB_LOGIN_TABLE, COLUMN_PACKAGE_NAME)) {
            db.execSQL(CREATE_FB_LOGIN_TABLE);
        }
        Cursor cursor = db.query(FB_LOGIN_TABLE,
                columns, selection, new String[]{"" + version}, null, null, null);
        boolean needUpdate = false;
        if(cursor == null || cursor.getCount() == 0){
            needUpdate = true;
        } else {
            cursor.moveToFirst();
            int preVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
            if(preVersion < version) {
                //remove old table, create a new one
                needUpdate = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if ( !needUpdate ) {
            db.close();
            return;
        }

        execSqlAlt(db, DROP_FB_LOGIN_TABLE);
        execSql(db, CREATE_FB_LOGIN_TABLE);
        db.beginTransaction();
        if (fbLoginPkgs != null && fbLoginPkgs.size() > 0) {
            for (String pkg : fbLoginPkgs) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_PACKAGE_NAME, pkg);
                values.put(COLUMN_PACKAGE_TYPE, FACEBOOK_TYPE);
                values.put(COLUMN_VERSION, version);
                db.insert(FB_LOGIN_TABLE, null, values);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Same as the facebook save, for the gp login table with rows tagged gp.
     */
    public static void saveGpLoginPackages(Context context, List<String> gpLoginPkgs, int version) {
        String[] columns = {BaseColumns._ID,
                COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        String selection = COLUMN_VERSION + " = ?";
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Ensures the table exists before the version query, which would otherwise throw on a
        // missing table.
        if (!hasColumn(db, GP_LOGIN_TABLE, COLUMN_PACKAGE_NAME)) {
            db.execSQL(CREATE_GP_LOGIN_TABLE);
        }
        Cursor cursor = db.query(GP_LOGIN_TABLE,
                columns, selection, new String[]{"" + version}, null, null, null);
        boolean needUpdate = false;
        if(cursor == null || cursor.getCount() == 0){
            needUpdate = true;
        } else {
            cursor.moveToFirst();
            int preVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
            if(preVersion < version) {
                //remove old table, create a new one
                needUpdate = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if ( !needUpdate ) {
            db.close();
            return;
        }

        execSqlAlt(db, DROP_GP_LOGIN_TABLE);
        execSql(db, CREATE_GP_LOGIN_TABLE);
        db.beginTransaction();
        if (gpLoginPkgs != null && gpLoginPkgs.size() > 0) {
            for (String pkg : gpLoginPkgs) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_PACKAGE_NAME, pkg);
                values.put(COLUMN_PACKAGE_TYPE, GP_TYPE);
                values.put(COLUMN_VERSION, version);
                db.insert(GP_LOGIN_TABLE, null, values);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Reports whether tableName exists with columnName by reading the column names of an empty
     * LIMIT 0 result; a missing table makes rawQuery throw, which is logged and yields false.
     */
    private static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex(columnName) != -1)
                    return true;
            }
        } catch (Exception e) {
            EsLog.e("db", "checkColumnExists1..." + e.getMessage());
        } finally {
            // The cursor is closed on every path, including the early true return, since finally
            // runs after the return value is chosen.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }
}
