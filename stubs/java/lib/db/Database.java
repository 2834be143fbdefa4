// Stand-in for the xUtils-2 DbUtils ORM the app imports as lib.db.Database (no registry serves it):
// a small ORM over android.database.sqlite, written from the calls in manager/DbManager.
package lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.db.annotation.Column;
import lib.db.annotation.Id;
import lib.db.annotation.NotNull;
import lib.db.annotation.Table;
import lib.db.annotation.Unique;
import lib.db.ex.DbException;
import lib.db.orm.query.Selector;
import lib.db.orm.query.WhereBuilder;

/**
 * One database file. Tables come from classes annotated with @Table, their columns from the
 * fields annotated with @Column; values always travel as SQL parameters.
 */
public class Database {

    private static final String TAG = "lib.db";

    public interface UpgradeListener {
        void onUpgrade(Database db, int oldVersion, int newVersion);
    }

    /** The mapping of one entity class: table name, id field and column fields (id included). */
    private static final class TableInfo {
        String name;
        String execAfterTableCreated;
        Field id;
        final Map<String, Field> columns = new HashMap<>();
        final List<String> order = new ArrayList<>();
    }

    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();

    private final SQLiteDatabase database;
    private boolean autoIdEnabled;
    private boolean debug;

    private Database(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the database file. When a stored version differs from dbVersion the
     * listener runs before the new version is written; a new file has nothing to upgrade.
     */
    public static Database create(Context context, String dbName, int dbVersion, UpgradeListener listener) {
        SQLiteDatabase sqlDb = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        Database db = new Database(sqlDb);
        int oldVersion = sqlDb.getVersion();
        if (oldVersion != dbVersion) {
            // A stored version other than 0 with no listener leaves the old tables in place in
            // this stub. In that case xUtils DbUtils drops the existing tables before it writes
            // the new version.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            sqlDb.setVersion(dbVersion);
        }
        return db;
    }

    /** With auto id on, an integer @Id column is AUTOINCREMENT and save() fills it in. */
    public void setAutoIdEnabled(boolean autoIdEnabled) {
        this.autoIdEnabled = autoIdEnabled;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void createTable(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        boolean exists;
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table.name})) {
            exists = cursor.moveToFirst();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        if (exists) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(table.name).append("\" (");
        for (int i = 0; i < table.order.size(); i++) {
            String name = table.order.get(i);
            Field field = table.columns.get(name);
            sql.append(i == 0 ? "" : ", ").append('"').append(name).append("\" ").append(sqlType(field.getType()));
            if (field == table.id) {
                sql.append(" PRIMARY KEY");
                if (autoIdEnabled && isInteger(field.getType())) {
                    sql.append(" AUTOINCREMENT");
                }
            } else {
                if (field.isAnnotationPresent(NotNull.class)) {
                    sql.append(" NOT NULL");
                }
                if (field.isAnnotationPresent(Unique.class)) {
                    sql.append(" UNIQUE");
                }
            }
        }
        sql.append(')');
        execNonQuery(sql.toString());
        if (table.execAfterTableCreated.length() > 0) {
            execNonQuery(table.execAfterTableCreated);
        }
    }

    public void save(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        boolean autoId = table.id != null && autoIdEnabled && isInteger(table.id.getType());
        ContentValues values = new ContentValues();
        for (String name : table.order) {
            Field field = table.columns.get(name);
            if (autoId && field == table.id) {
                continue;
            }
            putValue(values, name, get(field, entity));
        }
        log("INSERT INTO " + table.name + " " + values);
        try {
            long rowId = database.insertOrThrow('"' + table.name + '"', null, values);
            if (autoId) {
                set(table.id, entity, rowId);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Writes every column but the id into the rows that match. */
    public void update(Object entity, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.name).append("\" SET ");
        List<Object> args = new ArrayList<>();
        for (String name : table.order) {
            Field field = table.columns.get(name);
            if (field == table.id) {
                continue;
            }
            sql.append(args.isEmpty() ? "" : ", ").append('"').append(name).append("\"=?");
            args.add(get(field, entity));
        }
        appendWhere(sql, whereBuilder, args);
        exec(sql.toString(), args);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(tableOf(entityType).name).append('"');
        List<Object> args = new ArrayList<>();
        appendWhere(sql, whereBuilder, args);
        exec(sql.toString(), args);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /** The first matching row as an entity, or null when no row matches. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        TableInfo table = tableOf(selector.getEntityType());
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table.name).append('"');
        List<Object> args = new ArrayList<>();
        appendWhere(sql, selector.getWhereBuilder(), args);
        sql.append(" LIMIT 1");
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        log(sql + " " + args);
        try (Cursor cursor = database.rawQuery(sql.toString(), selectionArgs)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field field = table.columns.get(cursor.getColumnName(i));
                if (field != null && !cursor.isNull(i)) {
                    set(field, entity, readValue(cursor, i, field.getType()));
                }
            }
            return (T) entity;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        log(sql);
        try {
            return database.rawQuery(sql, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        exec(sql, new ArrayList<>());
    }

    private void exec(String sql, List<Object> args) throws DbException {
        log(sql + " " + args);
        try {
            database.execSQL(sql, args.toArray());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    private static void appendWhere(StringBuilder sql, WhereBuilder whereBuilder, List<Object> args) {
        if (whereBuilder != null && whereBuilder.getSql().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.getSql());
            args.addAll(whereBuilder.getArgs());
        }
    }

    private static synchronized TableInfo tableOf(Class<?> entityType) throws DbException {
        TableInfo table = TABLES.get(entityType);
        if (table != null) {
            return table;
        }
        Table annotation = entityType.getAnnotation(Table.class);
        if (annotation == null) {
            throw new DbException(entityType.getName() + " has no @Table");
        }
        table = new TableInfo();
        table.name = annotation.name();
        table.execAfterTableCreated = annotation.execAfterTableCreated();
        for (Field field : entityType.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            field.setAccessible(true);
            if (field.isAnnotationPresent(Id.class)) {
                table.id = field;
                table.order.add(0, column.column());
            } else {
                table.order.add(column.column());
            }
            table.columns.put(column.column(), field);
        }
        TABLES.put(entityType, table);
        return table;
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    /**
     * Only int, Integer, long and Long get an INTEGER column here. Every other field type,
     * boolean, float, double and Date included, becomes a TEXT column. xUtils instead maps
     * booleans and dates to INTEGER columns and floating-point fields to REAL through its column
     * converters.
     */
    private static String sqlType(Class<?> type) {
        return isInteger(type) ? "INTEGER" : "TEXT";
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) throws DbException {
        try {
            Class<?> type = field.getType();
            if (value instanceof Long && (type == int.class || type == Integer.class)) {
                value = ((Long) value).intValue();
            }
            field.set(entity, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new DbException(e);
        }
    }

    private static void putValue(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else {
            values.put(name, value.toString());
        }
    }

    /**
     * Any field that is not int or long is read back as a String. A boolean, double or Date field
     * therefore makes set() throw, and findFirst passes that on as a DbException. xUtils converts
     * the cursor value to the field's type with its column converter.
     */
    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        return cursor.getString(index);
    }
}
