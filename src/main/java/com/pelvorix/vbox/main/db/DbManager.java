/*
 * Hands out table accessors for named SQLite databases and keeps one open helper per database name
 * for as long as the shared instance lives. openDao builds a helper the first time a name is asked
 * for, then asks it for a writable database. That step is when SQLite runs onCreate or onUpgrade.
 * Both paths create the table if it is absent, and an upgrade also adds the columns the model has
 * gained before calling the optional listener.
 */
package com.pelvorix.vbox.main.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.vbox.main.db.dao.DbUpgradeListener;
import com.pelvorix.vbox.main.db.dao.VipModuleDao;
import com.pelvorix.vbox.main.db.exception.DBException;
import com.pelvorix.vbox.main.db.model.DbModel;

import java.util.HashMap;
import java.util.Map;

/** Opens small SQLite databases of one table each, whose columns are a model's {@code @DbColumn} fields. */
public class DbManager {
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still share
     * one instance.
     */
    private static DbManager instance;

    private final Context context;
    private final Map<String, SQLiteOpenHelper> helpers = new HashMap<>();

    private DbManager(Context context) {
        // Keeps the application context rather than the caller's, because the helpers built from
        // it live as long as this instance.
        this.context = context.getApplicationContext();
    }

    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    public synchronized <T extends DbModel> VipModuleDao<T> openDao(int version, String dbName, String table, Class<T> type,
                                                                  DbUpgradeListener<T> listener) throws DBException {
        // Helpers are cached by database name only. A later call for the same name reuses the
        // helper built from the first call's version, table, type and listener.
        SQLiteOpenHelper helper = helpers.get(dbName);
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(VipModuleDao.createSql(table, type));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    db.execSQL(VipModuleDao.createSql(table, type));
                    VipModuleDao.addMissingColumns(db, table, type);
                    if (listener != null) {
                        listener.onUpgrade(new VipModuleDao<>(db, table, type), oldVersion, newVersion);
                    }
                }
            };
            helpers.put(dbName, helper);
        }
        try {
            // getWritableDatabase opens or creates the file and runs onCreate or onUpgrade when
            // needed. An SQLException from that, or from the earlier schema statements, is wrapped
            // in DBException.
            return new VipModuleDao<>(helper.getWritableDatabase(), table, type);
        } catch (SQLException e) {
            throw new DBException("open " + dbName, e);
        }
    }
}
