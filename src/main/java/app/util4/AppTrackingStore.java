/*
 * Stores tracking rows in one SQLite database shared by all instances through a lazily created
 * helper, building each statement as a SQL string with single quotes in values doubled.
 * createTable makes a table whose first column is its primary key and remembers that column name
 * per instance. delete, exists and query work only for tables created through the same instance,
 * while insert needs just a table name. Failures are logged and turned into false or an empty list
 * instead of exceptions.
 */
package app.util4;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.EventLogger;
import logging.EventLoggerFactory;

public class AppTrackingStore {

    private final EventLogger logger = EventLoggerFactory.forClass(getClass());

    // State
    private SQLiteDatabase database;
    /**
     * Maps a table name to its first column name, filled only by a successful createTable; delete,
     * exists and query return false or empty for any table missing here.
     */
    private Map<String, String> tableKeys;
    private Map<String, Boolean> tableCreated;

    public AppTrackingStore(Context context) {
        // Every instance gets the writable database of the one shared helper.
        database = DatabaseHelper.getDatabase(context);
        tableKeys = new HashMap<String, String>();
        tableCreated = new HashMap<String, Boolean>();
    }

    /**
     * Catches any exception from execSQL, logs its message and reports false, so callers see only
     * success or failure.
     */
    private boolean execute(String query) {
        boolean ok;
        try {
            database.execSQL(query);
            ok = true;
        } catch (Exception exception) {
            // Handle failure gracefully
            logger.fine("RUN", "Exception", exception.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * Doubles each single quote so the value stays inside its quoted literal, e.g. it's becomes
     * it''s.
     */
    private String escape(String value) {
        // Escape single quotes for usage in strings
        return value.replace("'", "''");
    }

    /**
     * Values go in table column order, and only String, Double, Boolean and null are accepted; a
     * row holding, say, an Integer returns false before any SQL runs. Example: table t with row
     * {"a", 2.5, true, null} gives INSERT OR IGNORE INTO t VALUES ('a', 2.5, 1, NULL). Because of
     * OR IGNORE, a row whose key already exists is skipped without error and the call still
     * returns true.
     */
    public boolean insert(String table, Object[] row) {
        // Validate arguments
        if (CommonUtils.isEmptyString(table) || CommonUtils.isEmptyArray(row)) {
            return false;
        }
        // Compose a query to insert row
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("INSERT OR IGNORE INTO %s VALUES (", table));
        for (int i = 0; i < row.length; i++) {
            if (i != 0) {
                builder.append(", ");
            }
            Object value = row[i];
            if (value instanceof String) {
                builder.append(String.format("'%s'", escape((String) value)));
            } else if (value instanceof Double) {
                builder.append(value);
            } else if (value instanceof Boolean) {
                // Booleans are stored as the integers 1 or 0, so query reads them back as Long.
                builder.append(((Boolean) value).booleanValue() ? 1 : 0);
            } else if (value == null) {
                builder.append("NULL");
            } else {
                // Unsupported type
                return false;
            }
        }
        builder.append(")");
        // Guarantee synchronized state changes
        synchronized (this) {
            // Mark the table as used before the statement runs
            tableCreated.put(table, Boolean.TRUE);
            // Store row
            return execute(builder.toString());
        }
    }

    /**
     * Keys and types are paired by index and must be non-empty and of equal length. Example: keys
     * {id, n} and types {TEXT, REAL} on table t give CREATE TABLE IF NOT EXISTS t ('id' TEXT
     * PRIMARY KEY UNIQUE, 'n' REAL). With IF NOT EXISTS an existing table keeps its schema, yet
     * the call still succeeds and records keys[0] as its key.
     */
    public boolean createTable(String table, String[] keys, String[] types) {
        // Validate arguments
        if (CommonUtils.isEmptyString(table) || CommonUtils.isEmptyArray(keys) || CommonUtils.isEmptyArray(types) || (keys.length != types.length)) {
            return false;
        }
        // Compose a query to create table
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("CREATE TABLE IF NOT EXISTS %s (", table));
        for (int i = 0; i < keys.length; i++) {
            if (i != 0) {
                builder.append(", ");
            }
            builder.append(String.format("'%s' %s", escape(keys[i]), types[i]));
            if (i == 0) { // first key
                builder.append(" PRIMARY KEY UNIQUE");
            }
        }
        builder.append(")");
        // Create table
        if (execute(builder.toString())) {
            // keys[0] is stored as given and later written unquoted into the WHERE clauses of
            // delete, exists and query.
            tableKeys.put(table, keys[0]);
            tableCreated.put(table, Boolean.TRUE);
            return true;
        }
        return false;
    }

    /**
     * Matches rows on the recorded key column; deleting a key that has no row still returns true,
     * because the statement runs without error.
     */
    public boolean delete(String table, String key) {
        // Validate arguments
        if (CommonUtils.isEmptyString(table) || CommonUtils.isEmptyString(key) || CommonUtils.isEmptyString(tableKeys.get(table))) {
            return false;
        }
        // Selectively delete row
        return execute(String.format("DELETE FROM %s WHERE %s = '%s'", table, tableKeys.get(table), escape(key)));
    }

    /**
     * With a null key this reports whether the table has any row at all, otherwise whether a row
     * with that key exists. EXISTS yields 1 or 0 in a single result row, and any failure reports
     * false.
     */
    public boolean exists(String table, String key) {
        // Ensure that the table name is set and its key column is known
        if (CommonUtils.isEmptyString(table) || CommonUtils.isEmptyString(tableKeys.get(table))) {
            return false;
        }
        // Query database
        boolean exists = false;
        Cursor cursor = null;
        try {
            String condition = (key != null) ? String.format(" WHERE %s = '%s'", tableKeys.get(table), escape(key)) : "";
            cursor = database.rawQuery(String.format("SELECT EXISTS (SELECT * FROM %s%s)", table, condition), null);
            while (cursor.moveToNext()) {
                exists = cursor.getLong(0) == 1;
                break;
            }
        } catch (Exception exception) {
            // Handle failure gracefully
            logger.fine("HAS", "Exception", exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * A null key returns every row. Each row becomes a map from column name to String, Long,
     * Double or null; a row with a column of any other type, such as a blob, is left out.
     */
    public List<Map<String, Object>> query(String table, String key) {
        // Ensure that the table name is set and its key column is known
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (CommonUtils.isEmptyString(table) || CommonUtils.isEmptyString(tableKeys.get(table))) {
            return rows;
        }
        // Query database
        Cursor cursor = null;
        try {
            String condition = (key != null) ? String.format(" WHERE %s = '%s'", tableKeys.get(table), escape(key)) : "";
            cursor = database.rawQuery(String.format("SELECT * FROM %s%s", table, condition), null);
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<String, Object>();
                boolean compatible = true;
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String columnName = cursor.getColumnName(i);
                    // API 11 and later read the column type directly. Older versions inspect the
                    // CursorWindow of an SQLiteCursor, and with any other cursor type every row is
                    // dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // API Level 11 and later
                        int columnType = cursor.getType(i);
                        if (columnType == Cursor.FIELD_TYPE_STRING) {
                            row.put(columnName, cursor.getString(i));
                        } else if (columnType == Cursor.FIELD_TYPE_INTEGER) {
                            row.put(columnName, cursor.getLong(i));
                        } else if (columnType == Cursor.FIELD_TYPE_FLOAT) {
                            row.put(columnName, cursor.getDouble(i));
                        } else if (columnType == Cursor.FIELD_TYPE_NULL) {
                            row.put(columnName, null);
                        } else {
                            compatible = false;
                            break;
                        }
                    } else if (cursor instanceof SQLiteCursor) {
                        CursorWindow columnWindow = ((SQLiteCursor) cursor).getWindow();
                        int position = cursor.getPosition();
                        if (columnWindow.isString(position, i)) {
                            row.put(columnName, columnWindow.getString(position, i));
                        } else if (columnWindow.isLong(position, i)) {
                            row.put(columnName, columnWindow.getLong(position, i));
                        } else if (columnWindow.isFloat(position, i)) {
                            row.put(columnName, columnWindow.getDouble(position, i));
                        } else if (columnWindow.isNull(position, i)) {
                            row.put(columnName, null);
                        } else {
                            compatible = false;
                            break;
                        }
                    } else {
                        compatible = false;
                        break;
                    }
                }
                if (compatible) {
                    rows.add(row);
                }
            }
        } catch (Exception exception) {
            // Handle failure gracefully
            logger.fine("QUERY", "Exception", exception.getMessage());
            // Rows collected before the failure are discarded, so callers get either all rows read
            // or an empty list.
            rows = new ArrayList<Map<String, Object>>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * Lazily creates one helper per process with double-checked locking on the volatile instance;
     * the first caller's context is the one used and later contexts are ignored. onCreate and
     * onUpgrade do nothing, so tables exist only as createTable makes them.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        // Instance
        private volatile static DatabaseHelper instance;

        // Constants
        private static final String DATABASE_NAME = "AppTracking.db";
        private static final int DATABASE_VERSION = 1;

        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public static SQLiteDatabase getDatabase(Context context) {
            if (instance == null) {
                synchronized(DatabaseHelper.class) {
                    if (instance == null) {
                        instance = new DatabaseHelper(context);
                    }
                }
            }
            // Called on every getDatabase; SQLiteOpenHelper keeps the opened database and returns
            // it again on later calls.
            return instance.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Ignore
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Ignore
        }
    }
}
