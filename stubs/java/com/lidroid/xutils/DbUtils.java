/**
 * Stand-in for xUtils 2's DbUtils (com.lidroid.xutils, not served): an SQLite database (Android's
 * own API) with one table per entity class, named after the class with '_' for '.', and one column
 * per field (static, transient and @Transient fields left out), stored through the field type's
 * ColumnConverter. As in xUtils, the int or long field "id" is the auto-increment key: an entity
 * saved with id 0 gets its row id, one with another id updates that row. Values are bound as
 * parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final ConcurrentHashMap<Class<?>, Table> tables = new ConcurrentHashMap<>();
    private static final HashMap<String, DbUtils> instances = new HashMap<>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens or creates the database; one instance per database file, as in xUtils. When it holds a
     * version other than 0 and dbVersion, the listener is called before the new version is stored.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
        String path = context.getApplicationContext().getDatabasePath(dbName).getPath();
        DbUtils db = instances.get(path);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            instances.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // With a null listener this stub leaves the old tables in place, while xUtils drops
            // the database in that case before storing the new version.
            if (oldVersion != 0 && dbUpgradeListener != null) {
                dbUpgradeListener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Null while the entity's table does not exist. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Table table = table(selector.getEntityType());
        if (!tableExists(table)) {
            return null;
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database.query(quote(table.name), null, selector.getWhereClause(), selector.getWhereArgs(), null, null, null)) {
            while (cursor.moveToNext()) {
                result.add((T) table.read(cursor));
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    public long count(Selector selector) throws DbException {
        Table table = table(selector.getEntityType());
        if (!tableExists(table)) {
            return 0;
        }
        try {
            return DatabaseUtils.queryNumEntries(database, quote(table.name), selector.getWhereClause(), selector.getWhereArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity and sets its id to the new row id. */
    public boolean saveBindingId(Object entity) throws DbException {
        Table table = table(entity.getClass());
        createTableIfNotExist(table);
        try {
            long rowId = database.insertOrThrow(quote(table.name), null, table.values(entity));
            table.setId(entity, rowId);
            return true;
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdate(Object entity) throws DbException {
        Table table = table(entity.getClass());
        createTableIfNotExist(table);
        try {
            long id = table.getId(entity);
            if (id == 0) {
                saveBindingId(entity);
            } else {
                database.update(quote(table.name), table.values(entity), "\"id\" = ?", new String[] {String.valueOf(id)});
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void delete(Object entity) throws DbException {
        Table table = table(entity.getClass());
        if (!tableExists(table)) {
            return;
        }
        try {
            database.delete(quote(table.name), "\"id\" = ?", new String[] {String.valueOf(table.getId(entity))});
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(Table table) throws DbException {
        try {
            return DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] {table.name}) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void createTableIfNotExist(Table table) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name))
                .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < table.columns.size(); i++) {
            sql.append(", ").append(quote(table.columns.get(i).getName())).append(' ')
                    .append(table.converters.get(i).getColumnDbType());
        }
        execNonQuery(sql.append(')').toString());
    }

    private static Table table(Class<?> type) throws DbException {
        Table table = tables.get(type);
        if (table == null) {
            table = new Table(type);
            tables.put(type, table);
        }
        return table;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** An entity class: its table name, its id field and its other stored fields. */
    private static final class Table {
        final String name;
        final Field id;
        final List<Field> columns = new ArrayList<>();
        final List<ColumnConverter> converters = new ArrayList<>();
        final Constructor<?> constructor;

        Table(Class<?> type) throws DbException {
            name = type.getName().replace('.', '_');
            Field idField = null;
            // Only the class's own fields are read, so fields inherited from a superclass are
            // neither stored nor loaded, while xUtils also walks the superclasses.
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Transient.class)
                        || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                // Only a field named exactly "id" becomes the key here, while xUtils also takes
                // "_id" or a field marked with its @Id annotation.
                if (field.getName().equals("id")) {
                    idField = field;
                    continue;
                }
                ColumnConverter converter = ColumnConverterFactory.getColumnConverter(field.getType());
                if (converter == null) {
                    // A field type with no converter makes the whole class fail here, while xUtils
                    // leaves such a field out of the table.
                    throw new DbException("no column converter for " + field.getType().getName() + " (" + type.getName() + "." + field.getName() + ")");
                }
                columns.add(field);
                converters.add(converter);
            }
            Class<?> idType = idField == null ? null : idField.getType();
            if (idType != int.class && idType != long.class && idType != Integer.class && idType != Long.class) {
                // An id of any other type, or no id at all, is refused here, while xUtils also
                // accepts other id types, such as a String key that is not auto-increment.
                throw new DbException(type.getName() + " has no int or long field \"id\"");
            }
            id = idField;
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(e);
            }
        }

        long getId(Object entity) throws IllegalAccessException {
            Object value = id.get(entity);
            return value == null ? 0 : ((Number) value).longValue();
        }

        void setId(Object entity, long rowId) throws IllegalAccessException {
            if (id.getType() == int.class || id.getType() == Integer.class) {
                id.set(entity, (int) rowId);
            } else {
                id.set(entity, rowId);
            }
        }

        @SuppressWarnings("unchecked")
        ContentValues values(Object entity) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.size(); i++) {
                String column = columns.get(i).getName();
                Object fieldValue = columns.get(i).get(entity);
                Object value = fieldValue == null ? null : converters.get(i).fieldValue2ColumnValue(fieldValue);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof byte[]) {
                    values.put(column, (byte[]) value);
                } else {
                    values.put(column, value.toString());
                }
            }
            return values;
        }

        Object read(Cursor cursor) throws ReflectiveOperationException {
            Object entity = constructor.newInstance();
            setId(entity, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            for (int i = 0; i < columns.size(); i++) {
                Field field = columns.get(i);
                int index = cursor.getColumnIndex(field.getName());
                Object value = index < 0 ? null : converters.get(i).getFieldValue(cursor, index);
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(entity, value);
                }
            }
            return entity;
        }
    }
}
