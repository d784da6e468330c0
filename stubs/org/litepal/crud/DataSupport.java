package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for LitePal 1.x's DataSupport (org.litepal.crud, not served by any registry here): the base
 * of the app's models, stored over Android's SQLite. The database is the one assets/litepal.xml names
 * (<litepal><dbname value=".."/><list><mapping class=".."/>..</list></litepal>), opened with
 * LitePalApplication's context; each mapped model gets a table named after its class, with an `id`
 * primary key and a column for each of its fields (the lower-cased field name; int, long, float,
 * double, boolean and String fields). Conditions are LitePal's: a where clause with `?` marks followed
 * by its values, which are bound as parameters. As in LitePal, max gives 0 on an empty table, and
 * updateAll leaves out the fields that are still at their default value (0, false or null).
 */
public class DataSupport {

    private static SQLiteDatabase database;
    private static Context databaseContext;

    private long baseObjId;

    public static int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(db(), table(modelClass));
    }

    // Every row, or those with the given ids.
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) {
            return query(modelClass, null, null, null);
        }
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, "id in (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", args, null);
    }

    // Deletes the rows that match the conditions (all of them when none are given).
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db().delete(table(modelClass), clause(conditions), whereArgs(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.where = clause(conditions);
        query.whereArgs = whereArgs(conditions);
        return query;
    }

    public static ClusterQuery order(String column) {
        ClusterQuery query = new ClusterQuery();
        query.orderBy = column;
        return query;
    }

    // The largest value of the column, as the given type; 0 when the table is empty.
    @SuppressWarnings("unchecked")
    public static <T> T max(Class<?> modelClass, String column, Class<T> columnType) {
        try (Cursor cursor = db().query(table(modelClass), new String[]{"max(" + column + ")"},
                null, null, null, null, null)) {
            cursor.moveToFirst();
            return (T) read(cursor, 0, columnType);
        }
    }

    // Inserts this object as a new row, or writes it back over its row once saved.
    public boolean save() {
        ContentValues values = values(false);
        if (baseObjId > 0) {
            return db().update(table(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db().insert(table(getClass()), null, values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    // Writes this object's fields that are not at their default value into the rows that match.
    public int updateAll(String... conditions) {
        ContentValues values = values(true);
        if (values.size() == 0) {
            return 0;
        }
        return db().update(table(getClass()), values, clause(conditions), whereArgs(conditions));
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] whereArgs, String orderBy) {
        List<T> models = new ArrayList<>();
        List<Field> fields = fields(modelClass);
        try (Cursor cursor = db().query(table(modelClass), null, where, whereArgs, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(column(field));
                    if (index >= 0) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LitePal: cannot build a " + modelClass.getName(), e);
        }
        return models;
    }

    private ContentValues values(boolean skipDefaults) {
        ContentValues values = new ContentValues();
        for (Field field : fields(getClass())) {
            String column = column(field);
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (column.equals("id") || skipDefaults && (value == null || Boolean.FALSE.equals(value)
                    || value instanceof Number && ((Number) value).doubleValue() == 0)) {
                continue;
            }
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        boolean isNull = cursor.isNull(index);
        if (type == int.class || type == Integer.class) {
            return isNull ? 0 : cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return isNull ? 0L : cursor.getLong(index);
        } else if (type == float.class || type == Float.class) {
            return isNull ? 0f : cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return isNull ? 0d : cursor.getDouble(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return !isNull && cursor.getInt(index) != 0;
        }
        return isNull ? null : cursor.getString(index);
    }

    private static String clause(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static String column(Field field) {
        return field.getName().toLowerCase();
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        return type == String.class ? "text" : null;
    }

    // The stored fields of a model: its own and its superclasses' up to DataSupport, of the types above.
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && columnType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    // The database of litepal.xml, opened again when the application (so its context) is a new one.
    private static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (database == null || databaseContext != context) {
            database = open(context);
            databaseContext = context;
        }
        return database;
    }

    private static SQLiteDatabase open(Context context) {
        String name = null;
        List<String> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("dbname")) {
                    name = parser.getAttributeValue(null, "value");
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("mapping")) {
                    mappings.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("LitePal: cannot read assets/litepal.xml", e);
        }
        if (name == null) {
            throw new IllegalStateException("LitePal: assets/litepal.xml names no dbname");
        }
        SQLiteDatabase db = context.openOrCreateDatabase(name.endsWith(".db") ? name : name + ".db",
                Context.MODE_PRIVATE, null);
        for (String mapping : mappings) {
            Class<?> modelClass;
            try {
                modelClass = Class.forName(mapping);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("LitePal: no class " + mapping, e);
            }
            StringBuilder sql = new StringBuilder("create table if not exists ").append(table(modelClass))
                    .append(" (id integer primary key autoincrement");
            for (Field field : fields(modelClass)) {
                if (!column(field).equals("id")) {
                    sql.append(", ").append(column(field)).append(' ').append(columnType(field.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }
}
