/*
 * Maps a model class onto one SQLite table by reflection. Each public, non-static field annotated
 * DbColumn becomes a column, TEXT for String and INTEGER for everything else, next to an
 * autoincrementing _id. createSql and addMissingColumns build and widen the schema, toValues and
 * queryAll convert between objects and rows, and insert writes back the id SQLite assigns. Every
 * method takes the field list afresh from columns, so they all agree on the same columns.
 */
package com.pelvorix.vbox.main.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelvorix.vbox.main.db.annotation.DbColumn;
import com.pelvorix.vbox.main.db.exception.DBException;
import com.pelvorix.vbox.main.db.model.DbModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Reads and writes the rows of one table: one column per {@link DbColumn} field, keyed by {@code id}. */
public class VipModuleDao<T extends DbModel> {
    /**
     * Row key column. insert stores its generated value in model.id, update matches on it and
     * queryAll orders by it.
     */
    static final String ID = "_id";

    private final SQLiteDatabase db;
    private final String table;
    private final Class<T> type;

    public VipModuleDao(SQLiteDatabase db, String table, Class<T> type) {
        this.db = db;
        this.table = table;
        this.type = type;
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // getFields returns only public fields, inherited ones included, so annotated fields that
        // are not public never become columns.
        for (Field f : type.getFields()) {
            if (f.isAnnotationPresent(DbColumn.class) && !Modifier.isStatic(f.getModifiers())) {
                fields.add(f);
            }
        }
        return fields;
    }

    public static String createSql(String table, Class<?> type) {
        // IF NOT EXISTS lets onUpgrade run this on a table that already exists without failing.
        // For example, a String name and an int level give "CREATE TABLE IF NOT EXISTS t (_id
        // INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, level INTEGER)".
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            sql.append(", ").append(columnSql(f));
        }
        return sql.append(")").toString();
    }

    private static String columnSql(Field f) {
        // Every non-String type, booleans and longs included, is declared INTEGER. toValues and
        // queryAll store and read these as whole numbers.
        return f.getName() + (f.getType() == String.class ? " TEXT" : " INTEGER");
    }

    /** Adds the type's columns that an existing table, made by an older version, lacks. */
    public static void addMissingColumns(SQLiteDatabase db, String table, Class<?> type) {
        // A limit of "0" returns no rows but still carries the table's column names, which is all
        // getColumnIndex needs here.
        try (Cursor c = db.query(table, null, null, null, null, null, null, "0")) {
            for (Field f : columns(type)) {
                if (c.getColumnIndex(f.getName()) < 0) {
                    // Rows that already exist get NULL in the new column. queryAll skips NULL
                    // cells, so those fields keep the value the model's constructor gives them.
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnSql(f));
                }
            }
        }
    }

    private ContentValues toValues(T model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns(type)) {
            Object v = f.get(model);
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                // Booleans are stored as 1 or 0, which matches queryAll reading any non-zero int
                // as true.
                values.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Number) {
                // Every Number is stored as a long, and longValue drops any fraction: 2.5 is
                // stored as 2.
                values.put(f.getName(), ((Number) v).longValue());
            } else {
                // Anything else, Strings included, is stored as its toString text.
                values.put(f.getName(), v.toString());
            }
        }
        return values;
    }

    public void insert(T model) throws DBException {
        try {
            // insertOrThrow raises SQLException instead of returning -1. A failed insert therefore
            // ends as a DBException, and model.id keeps its old value.
            long id = db.insertOrThrow(table, null, toValues(model));
            model.id = id;
        } catch (IllegalAccessException | SQLException e) {
            throw new DBException("insert into " + table, e);
        }
    }

    public void update(T model) throws DBException {
        try {
            // Matches the row by model.id. The count of changed rows is not checked, so an id with
            // no row changes nothing and raises no error.
            db.update(table, toValues(model), ID + "=?", new String[]{String.valueOf(model.id)});
        } catch (IllegalAccessException | SQLException e) {
            throw new DBException("update " + table, e);
        }
    }

    public List<T> queryAll() throws DBException {
        List<T> rows = new ArrayList<>();
        // Ordered by _id. AUTOINCREMENT keeps ids increasing, so rows come back in insertion
        // order.
        try (Cursor c = db.query(table, null, null, null, null, null, ID)) {
            while (c.moveToNext()) {
                // Needs an accessible no-argument constructor. Failures here are
                // ReflectiveOperationExceptions and end as DBException.
                T model = type.newInstance();
                model.id = c.getLong(c.getColumnIndexOrThrow(ID));
                for (Field f : columns(type)) {
                    // Expects every model column in the table. For older tables, addMissingColumns
                    // in onUpgrade supplies the columns they lack.
                    int i = c.getColumnIndexOrThrow(f.getName());
                    Class<?> t = f.getType();
                    // A NULL cell leaves the field at the value the constructor set.
                    if (c.isNull(i)) {
                        continue;
                    } else if (t == String.class) {
                        f.set(model, c.getString(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(model, c.getInt(i) != 0);
                    } else if (t == long.class || t == Long.class) {
                        f.set(model, c.getLong(i));
                    } else {
                        // Any other field type is set from an Integer, so such a field must accept
                        // an int value.
                        f.set(model, c.getInt(i));
                    }
                }
                rows.add(model);
            }
        } catch (ReflectiveOperationException | SQLException e) {
            throw new DBException("query " + table, e);
        }
        return rows;
    }

    public long count() throws DBException {
        try {
            // queryNumEntries counts the table's rows with a COUNT query.
            return DatabaseUtils.queryNumEntries(db, table);
        } catch (SQLException e) {
            throw new DBException("count " + table, e);
        }
    }
}
