/*
 * Room's generated database class. It creates the Profile table, rebuilds it on version change,
 * registers it with the invalidation tracker, and lazily builds the DAO.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;

/**
 * What Room's compiler makes for ProfileDatabase: the schema and the DAO.
 */
public final class ProfileDatabase_Impl extends ProfileDatabase {
    /**
     * Column names and nullability must match ProfileDaoHolder's fields.
     */
    static final String CREATE_PROFILE = "CREATE TABLE IF NOT EXISTS `Profile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`name` TEXT, `host` TEXT, `remotePort` INTEGER NOT NULL, `password` TEXT, `method` TEXT, `route` TEXT, "
            + "`remoteDns` TEXT, `countryCode` TEXT, `countryName` TEXT, `proxyApps` INTEGER NOT NULL, `bypass` INTEGER NOT NULL, "
            + "`udpdns` INTEGER NOT NULL, `ipv6` INTEGER NOT NULL, `individual` TEXT, `tx` INTEGER NOT NULL, `rx` INTEGER NOT NULL, "
            + "`userOrder` INTEGER NOT NULL, `plugin` TEXT)";

    /**
     * Volatile, so the double-checked lazy build in profileDao shows a fully built DAO to other
     * threads.
     */
    private volatile ProfileDaoHolder.ProfileDao profileDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1. A stored database with another version goes to onUpgrade.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_PROFILE);
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade drops the table, and with it every saved profile, then creates it
                // empty.
                db.execSQL("DROP TABLE IF EXISTS `Profile`");
                db.execSQL(CREATE_PROFILE);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Lets Room watch the table for changes each time the database opens.
                internalInitInvalidationTracker(db);
            }
        };
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The tracker watches only the Profile table.
        return new InvalidationTracker(this, "Profile");
    }

    @Override
    public void clearAllTables() {
        // Removes all rows but keeps the table.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `Profile`");
    }

    @Override
    public ProfileDaoHolder.ProfileDao profileDao() {
        // The null check is repeated inside the lock, so two threads that race here still build
        // only one ProfileDaoImpl.
        if (profileDao == null) {
            synchronized (this) {
                if (profileDao == null) {
                    profileDao = new ProfileDaoImpl(this);
                }
            }
        }
        return profileDao;
    }
}
