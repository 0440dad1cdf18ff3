/*
 * Data access for the Profile table: insert, update, delete every row, read one row by id, and
 * find the next userOrder. Each write runs inside beginTransaction, setTransactionSuccessful and
 * endTransaction, so an exception rolls it back. Each read acquires a pooled RoomSQLiteQuery and
 * releases it with the cursor in finally. Insert and update bind the same nineteen columns in the
 * same order, binding null text as NULL and booleans as 1 or 0, and getById reverses that mapping.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

public class ProfileDaoImpl implements ProfileDaoHolder.ProfileDao {
  /**
   * Database on which every adapter, statement and query in this class runs.
   */
  public final RoomDatabase database;
  /**
   * Compiled INSERT whose bind step fills the nineteen columns from one entity.
   */
  public final EntityInsertionAdapter insertionAdapter;
  /**
   * Compiled UPDATE that rewrites all columns of the row matching the entity's id.
   */
  public final EntityDeletionOrUpdateAdapter updateAdapter;
  /**
   * Pooled DELETE with no WHERE clause, reused through acquire and release.
   */
  public final SharedSQLiteStatement deleteAllStatement;

  public ProfileDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ProfileDaoHolder>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new row id; any other id is
        // inserted as given, and OR ABORT makes a duplicate id fail with a constraint exception.
        // Example: id 0 gives a fresh id, while an id already in the table throws.
        return "INSERT OR ABORT INTO `Profile`(`id`,`name`,`host`,`remotePort`,`password`,`method`,`route`,`remoteDns`,`countryCode`,`countryName`,`proxyApps`,`bypass`,`udpdns`,`ipv6`,`individual`,`tx`,`rx`,`userOrder`,`plugin`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileDaoHolder value) {
        // Parameter indexes are 1-based and follow the column list in createQuery; changing one
        // without the other silently stores values in the wrong columns.
        stmt.bindLong(1, value.getId());
        // bindString does not accept null, so each nullable text column is bound as NULL
        // explicitly.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getHost() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHost());
        }
        stmt.bindLong(4, value.getRemotePort());
        if (value.getPassword() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPassword());
        }
        if (value.getMethod() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMethod());
        }
        if (value.getRoute() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRoute());
        }
        if (value.getRemoteDns() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRemoteDns());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCountryCode());
        }
        if (value.getCountryName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCountryName());
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; getById reads any
        // non-zero value back as true.
        _tmp = value.isProxyApps() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isBypass() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isUdpdns() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isIpv6() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        if (value.getIndividual() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getIndividual());
        }
        // The traffic counters and userOrder are bound as 64-bit integers.
        stmt.bindLong(16, value.getTx());
        stmt.bindLong(17, value.getRx());
        stmt.bindLong(18, value.getUserOrder());
        if (value.getPlugin() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPlugin());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ProfileDaoHolder>(database) {
      @Override
      public String createQuery() {
        // The id appears both in SET at index 1 and in WHERE at index 20 with the same value, so
        // the key of a row never changes, and a profile whose id matches no row updates nothing.
        return "UPDATE OR ABORT `Profile` SET `id` = ?,`name` = ?,`host` = ?,`remotePort` = ?,`password` = ?,`method` = ?,`route` = ?,`remoteDns` = ?,`countryCode` = ?,`countryName` = ?,`proxyApps` = ?,`bypass` = ?,`udpdns` = ?,`ipv6` = ?,`individual` = ?,`tx` = ?,`rx` = ?,`userOrder` = ?,`plugin` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileDaoHolder value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getHost() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHost());
        }
        stmt.bindLong(4, value.getRemotePort());
        if (value.getPassword() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPassword());
        }
        if (value.getMethod() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMethod());
        }
        if (value.getRoute() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRoute());
        }
        if (value.getRemoteDns() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRemoteDns());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCountryCode());
        }
        if (value.getCountryName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCountryName());
        }
        final int _tmp;
        _tmp = value.isProxyApps() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isBypass() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isUdpdns() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isIpv6() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        if (value.getIndividual() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getIndividual());
        }
        stmt.bindLong(16, value.getTx());
        stmt.bindLong(17, value.getRx());
        stmt.bindLong(18, value.getUserOrder());
        if (value.getPlugin() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPlugin());
        }
        // Index 20 fills the WHERE clause, so only the row carrying this profile's id is changed.
        stmt.bindLong(20, value.getId());
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `Profile` WHERE `id` = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `Profile`";
        return _query;
      }
    };
  }

  @Override
  public long insert(ProfileDaoHolder item) {
    // The transaction starts before the insert so that a failure inside it rolls back.
    database.beginTransaction();
    try {
      // Returns the id SQLite assigned when the given id was 0, otherwise the given id.
      long _result = insertionAdapter.insertAndReturnId(item);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran; after an exception it rolls
      // back.
      database.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    // The pooled statement is acquired before the transaction and released after it in finally, so
    // it returns to the pool even when execution throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // Number of rows removed; 0 on an empty table.
      int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public int update(ProfileDaoHolder profile) {
    int _total = 0;
    database.beginTransaction();
    try {
      // handle returns the rows changed: 1 when a row with this id exists, 0 otherwise.
      _total +=updateAdapter.handle(profile);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public ProfileDaoHolder getById(long profileId) {
    final String _sql = "SELECT * FROM `Profile` WHERE `id` = ?";
    // The second argument is the number of bind arguments; the pooled query is released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, profileId);
    final Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a column, so a
      // schema mismatch surfaces here before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfHost = _cursor.getColumnIndexOrThrow("host");
      final int _cursorIndexOfRemotePort = _cursor.getColumnIndexOrThrow("remotePort");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfMethod = _cursor.getColumnIndexOrThrow("method");
      final int _cursorIndexOfRoute = _cursor.getColumnIndexOrThrow("route");
      final int _cursorIndexOfRemoteDns = _cursor.getColumnIndexOrThrow("remoteDns");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfCountryName = _cursor.getColumnIndexOrThrow("countryName");
      final int _cursorIndexOfProxyApps = _cursor.getColumnIndexOrThrow("proxyApps");
      final int _cursorIndexOfBypass = _cursor.getColumnIndexOrThrow("bypass");
      final int _cursorIndexOfUdpdns = _cursor.getColumnIndexOrThrow("udpdns");
      final int _cursorIndexOfIpv6 = _cursor.getColumnIndexOrThrow("ipv6");
      final int _cursorIndexOfIndividual = _cursor.getColumnIndexOrThrow("individual");
      final int _cursorIndexOfTx = _cursor.getColumnIndexOrThrow("tx");
      final int _cursorIndexOfRx = _cursor.getColumnIndexOrThrow("rx");
      final int _cursorIndexOfUserOrder = _cursor.getColumnIndexOrThrow("userOrder");
      final int _cursorIndexOfPlugin = _cursor.getColumnIndexOrThrow("plugin");
      final ProfileDaoHolder _result;
      // Only the first row is read, since id is the key and at most one row can match.
      if(_cursor.moveToFirst()) {
        _result = new ProfileDaoHolder();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setHost(_cursor.getString(_cursorIndexOfHost));
        // The port is read back as int, matching the long it was bound as for values in int range.
        _result.setRemotePort(_cursor.getInt(_cursorIndexOfRemotePort));
        _result.setPassword(_cursor.getString(_cursorIndexOfPassword));
        _result.setMethod(_cursor.getString(_cursorIndexOfMethod));
        _result.setRoute(_cursor.getString(_cursorIndexOfRoute));
        _result.setRemoteDns(_cursor.getString(_cursorIndexOfRemoteDns));
        _result.setCountryCode(_cursor.getString(_cursorIndexOfCountryCode));
        _result.setCountryName(_cursor.getString(_cursorIndexOfCountryName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProxyApps);
        // Any non-zero stored value becomes true.
        _result.setProxyApps(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBypass);
        _result.setBypass(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUdpdns);
        _result.setUdpdns(_tmp_2 != 0);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIpv6);
        _result.setIpv6(_tmp_3 != 0);
        _result.setIndividual(_cursor.getString(_cursorIndexOfIndividual));
        _result.setTx(_cursor.getLong(_cursorIndexOfTx));
        _result.setRx(_cursor.getLong(_cursorIndexOfRx));
        _result.setUserOrder(_cursor.getLong(_cursorIndexOfUserOrder));
        _result.setPlugin(_cursor.getString(_cursorIndexOfPlugin));
      } else {
        // An id with no row gives null, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on both the return and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long getMaxUserOrder() {
    // The + 1 inside the SQL makes the result the order for a new profile, e.g. a maximum of 4
    // gives 5. On an empty table MAX is NULL and NULL + 1 stays NULL.
    final String _sql = "SELECT MAX(`userOrder`) + 1 FROM `Profile`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final Long _result;
      if (_cursor.moveToFirst()) {
        // An aggregate query returns one row even on an empty table, so this NULL check is what
        // detects no profiles; the method then returns null rather than 0 or 1.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
