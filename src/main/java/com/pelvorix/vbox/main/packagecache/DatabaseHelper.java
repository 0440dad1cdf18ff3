/*
 * Opens the VB.db SQLite file at schema version 3 and hands table layout to PackageTables.
 */
package com.pelvorix.vbox.main.packagecache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.vbox.main.ESApplication;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "VB.db";
    public static final int DATABASE_VERSION = 3;

    public DatabaseHelper(Context context) {
        super(ESApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PackageTables.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1 all three tables are dropped and rebuilt; from version 2 only the two
        // login tables are dropped, and the PackageTables read and save methods recreate them on
        // next access.
        if (oldVersion == 1) {
            PackageTables.dropTables(db);
            onCreate(db);
        } else if (oldVersion == 2) {
            db.execSQL("DROP TABLE IF EXISTS fblogin");
            db.execSQL("DROP TABLE IF EXISTS gplogin");
        }
    }
}
