/*
 * Stand-in for LitePal's DataSupport (org.litepal), which no package registry serves. A model
 * class extends it; its table has the class's simple name and a column for each instance field,
 * made when first used. Conditions are an SQL where clause followed by its values, which are
 * passed as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the row id in its own protected field id, unlike LitePal, which keeps it in baseObjId and
 * fills an id field that the model class declares.
 */
public class DataSupport {

    /** The row id; 0 until saved. */
    protected long id;

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return find(modelClass, null);
    }

    public static int count(Class<?> modelClass) {
        Cursor cursor = table(modelClass).rawQuery("select count(*) from " + modelClass.getSimpleName(), null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        return table(modelClass).delete(modelClass.getSimpleName(), where, args(conditions));
    }

    /** Inserts this object, or updates its row when it was saved before. */
    public boolean save() {
        SQLiteDatabase db = table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                values.put(field.getName(), value == null ? null : value instanceof Boolean
                        ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        if (id > 0) {
            return db.update(getClass().getSimpleName(), values, "id = ?", new String[]{"" + id}) == 1;
        }
        id = db.insert(getClass().getSimpleName(), null, values);
        return id > 0;
    }

    static <T> List<T> find(Class<T> modelClass, String[] conditions) {
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        Cursor cursor = table(modelClass).query(modelClass.getSimpleName(), null, where,
                conditions == null ? null : args(conditions), null, null, "id");
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                ((DataSupport) model).id = cursor.getLong(cursor.getColumnIndex("id"));
                for (Field field : fields(modelClass)) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (!cursor.isNull(column)) {
                        field.set(model, parse(field.getType(), cursor.getString(column)));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    private static Object parse(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return "1".equals(text);
        }
        return text;
    }

    /** The instance fields of the model class, the ones it inherits from DataSupport aside. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                        && !field.isSynthetic()) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
        }
        return list;
    }

    /** The database, with the model class's table made if it is not there yet. */
    private static SQLiteDatabase table(Class<?> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        // Runs create table if not exists on every call, so a table keeps the columns it was given
        // on first use; LitePal instead builds tables from the classes listed in litepal.xml and
        // upgrades them when that file's version rises.
        StringBuilder sql = new StringBuilder("create table if not exists ")
                .append(modelClass.getSimpleName()).append(" (id integer primary key autoincrement");
        for (Field field : fields(modelClass)) {
            sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " text" : " numeric");
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }
}
