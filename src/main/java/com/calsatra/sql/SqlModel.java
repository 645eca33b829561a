/*
 * Maps annotated bean classes to tables in one SQLite file, using reflection over their SQLField
 * fields in both directions. Writes and example queries go through values, which collects a bean's
 * non-null columns in declaration order. query turns cursor rows back into new beans through read.
 * The key field named by SQLDB orders example queries and addresses updates and deletes, and save
 * reads the inserted row back through select.
 */
package com.calsatra.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.sql.loader.Select;
import com.calsatra.sql.loader.Where;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores beans marked with SQLDB and SQLField in the app's SQLite database: one table per bean
 * class, one column per SQLField field. Queries by example use the example's non-null fields,
 * joined with AND; every value is bound as a parameter.
 */
public class SqlModel {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * One handle is shared by all calls; getDatabase is synchronized so only one is opened.
     */
    private SQLiteDatabase database;

    /**
     * Opened on first use, once the application has started.
     */
    protected synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            // DataSave.app must already be set when this first runs.
            database = DataSave.app.openOrCreateDatabase("calsatra.db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public void createTable(Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table(clazz))).append(" (");
        String separator = "";
        for (Field field : fields(clazz).values()) {
            SQLField column = field.getAnnotation(SQLField.class);
            sql.append(separator).append(quote(field.getName())).append(' ')
                    .append(column.DATA_TYPE().isEmpty() ? dataType(field.getType()) : column.DATA_TYPE());
            if (column.PRIMARY_KEY()) sql.append(" PRIMARY KEY");
            if (column.AUTOINCREMENT()) sql.append(' ').append(column.AUTOINCREMENT_value());
            if (!column.NULL()) sql.append(" NOT NULL");
            // DEFAULT_text is written into the SQL as given, unquoted and unbound.
            if (column.DEFAULT()) sql.append(" DEFAULT ").append(column.DEFAULT_text());
            separator = ", ";
        }
        getDatabase().execSQL(sql.append(')').toString());
    }

    /**
     * The first matching row by key, or null.
     */
    public <T> T select(T example) {
        return first(example, " ASC");
    }

    /**
     * The last matching row by key, or null.
     */
    public <T> T selectDESC(T example) {
        return first(example, " DESC");
    }

    public <T> List<T> selectList(T example) {
        return byExample(example, " ASC", "");
    }

    public <R> List<R> selectList(Class<R> clazz, Select select) {
        return query(clazz, select.toSql(), select.getArgs());
    }

    /**
     * Inserts the non-null fields and returns the row as stored, with its key and column defaults.
     */
    @SuppressWarnings("unchecked")
    public <T> T save(T bean) {
        Map<String, Object> values = values(bean);
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(table(bean.getClass())));
        // A bean whose fields are all null inserts a row made only of column defaults.
        if (values.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            StringBuilder marks = new StringBuilder();
            String separator = " (";
            for (String column : values.keySet()) {
                sql.append(separator).append(quote(column));
                // There is one placeholder per column, in the same order as values, so positional
                // binding lines up.
                marks.append(marks.length() == 0 ? "?" : ", ?");
                separator = ", ";
            }
            sql.append(") VALUES (").append(marks).append(')');
        }
        SQLiteStatement statement = getDatabase().compileStatement(sql.toString());
        try {
            int index = 1;
            for (Object value : values.values()) {
                // The bind type is chosen from the value's class; a Boolean is bound as 1 or 0.
                DatabaseUtils.bindObjectToProgram(statement, index++, value);
            }
            long rowId = statement.executeInsert();
            Field key = keyField(bean.getClass());
            Object keyValue = values.get(key.getName());
            T stored = (T) bean.getClass().newInstance();
            // When the bean carried no key, the new rowid stands in for it. For example, rowid 7
            // with an Integer key gives a probe bean with key 7.
            key.set(stored, keyValue != null ? keyValue : column(key.getType(), rowId));
            // Reading the row back by key picks up column defaults and autoincrement values the
            // bean did not carry.
            return select(stored);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            statement.close();
        }
    }

    /**
     * Updates the non-null fields of the row with the bean's key.
     */
    public void updata(Object bean) {
        Map<String, Object> values = values(bean);
        Field key = keyField(bean.getClass());
        // The key is taken out of the SET list and used only in the WHERE clause.
        Object keyValue = values.remove(key.getName());
        // A bean with nothing set besides its key runs no statement.
        if (values.isEmpty()) return;
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table(bean.getClass()))).append(" SET ");
        List<Object> args = new ArrayList<>(values.values());
        String separator = "";
        for (String column : values.keySet()) {
            sql.append(separator).append(quote(column)).append("=?");
            separator = ", ";
        }
        // The key is bound last, after the SET values, to match the final placeholder.
        args.add(keyValue);
        getDatabase().execSQL(sql.append(" WHERE ").append(quote(key.getName())).append("=?").toString(), args.toArray());
    }

    /**
     * Deletes the row with the bean's key.
     */
    public void remove(Object bean) {
        Field key = keyField(bean.getClass());
        // values drops nulls, so a bean with a null key binds NULL. key=NULL matches no row, so
        // nothing is deleted.
        getDatabase().execSQL("DELETE FROM " + quote(table(bean.getClass())) + " WHERE " + quote(key.getName()) + "=?",
                new Object[]{values(bean).get(key.getName())});
    }

    private <T> T first(T example, String order) {
        // LIMIT 1 combined with the key order picks the lowest or highest key among the matches.
        List<T> list = byExample(example, order, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> byExample(T example, String order, String limit) {
        Where where = Where.q(example);
        String sql = "SELECT * FROM " + quote(table(example.getClass())) + where.toSql()
                + " ORDER BY " + quote(keyField(example.getClass()).getName()) + order + limit;
        return query((Class<T>) example.getClass(), sql, where.getArgs());
    }

    /**
     * Maps each row onto a new R, column label to field name; unknown labels are skipped.
     */
    private <R> List<R> query(Class<R> clazz, String sql, String[] args) {
        List<R> list = new ArrayList<>();
        Map<String, Field> fields = fields(clazz);
        // try-with-resources closes the cursor even when mapping a row throws.
        try (Cursor cursor = getDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                R row = clazz.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Columns are matched by label, so an alias in a Select can fill a field whose
                    // name differs from the column.
                    Field field = fields.get(cursor.getColumnName(i));
                    // SQL NULL leaves the field at whatever the no-argument constructor gave it,
                    // instead of reading 0 or an empty string.
                    if (field != null && !cursor.isNull(i)) {
                        field.set(row, read(cursor, i, field.getType()));
                    }
                }
                list.add(row);
            }
        } catch (ReflectiveOperationException | ParseException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static Object read(Cursor cursor, int i, Class<?> type) throws ParseException {
        if (type == Integer.class || type == int.class) return cursor.getInt(i);
        if (type == Long.class || type == long.class) return cursor.getLong(i);
        if (type == Double.class || type == double.class) return cursor.getDouble(i);
        // Booleans are stored as integers, and any non-zero value reads as true.
        if (type == Boolean.class || type == boolean.class) return cursor.getInt(i) != 0;
        if (type == byte[].class) return cursor.getBlob(i);
        // values writes dates as text in DATE_FORMAT, so they are parsed back with the same
        // pattern.
        if (type == Date.class) return new SimpleDateFormat(DATE_FORMAT).parse(cursor.getString(i));
        // Any other field type, String included, reads the column as text.
        return cursor.getString(i);
    }

    private static Object column(Class<?> type, long value) {
        // Field.set needs the boxed type that matches an int field, so the long rowid is narrowed;
        // rowid 42 becomes Integer 42.
        return type == Integer.class || type == int.class ? (Object) (int) value : (Object) value;
    }

    private static String dataType(Class<?> type) {
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class
                || type == Boolean.class || type == boolean.class) return "INTEGER";
        if (type == Double.class || type == double.class) return "REAL";
        if (type == byte[].class) return "BLOB";
        return "TEXT";
    }

    public static String quote(String identifier) {
        // Double quotes make SQLite read table and column names as identifiers, even when a name
        // is a keyword.
        return '"' + identifier + '"';
    }

    public static String table(Class<?> clazz) {
        return clazz.getAnnotation(SQLDB.class).TABLE();
    }

    private static Field keyField(Class<?> clazz) {
        // The key is looked up among SQLField fields only, so a KEY field without SQLField yields
        // null.
        return fields(clazz).get(clazz.getAnnotation(SQLDB.class).KEY());
    }

    /**
     * The SQLField fields of the class by name, in declaration order; static and transient ones
     * are left out.
     */
    public static Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = new LinkedHashMap<>();
        // getDeclaredFields covers this class alone, so fields inherited from a superclass are not
        // mapped.
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (field.isAnnotationPresent(SQLField.class) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                field.setAccessible(true);
                fields.put(field.getName(), field);
            }
        }
        return fields;
    }

    /**
     * The bean's non-null column values by name; dates become text in DATE_FORMAT.
     */
    public static Map<String, Object> values(Object bean) {
        Map<String, Object> values = new LinkedHashMap<>();
        try {
            for (Field field : fields(bean.getClass()).values()) {
                Object value = field.get(bean);
                if (value instanceof Date) value = new SimpleDateFormat(DATE_FORMAT).format((Date) value);
                // Leaving null fields out is what makes an example query ignore them and an update
                // leave their columns untouched.
                if (value != null) values.put(field.getName(), value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }
}
