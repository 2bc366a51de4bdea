// Stand-in for Realm (its storage engine is native Android code): the objects of each model class are
// kept in memory and written, field by field (reflection), as JSON to the app's own files
// (getFilesDir()/default.realm.json) at the end of every transaction; Realm.init drops the memory copy
// and getDefaultInstance loads the file again, so stored objects outlive a restart. A transaction that
// throws is undone.
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final String FILE_NAME = "default.realm.json";
    private static File file;
    private static Realm defaultInstance;

    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private boolean inTransaction;
    private int references;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
        defaultInstance = null;
    }

    /**
     * Realm gives each thread its own instance and throws on use from another thread; here all
     * threads share one instance, and no thread is checked.
     */
    public static synchronized Realm getDefaultInstance() {
        if (file == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        if (defaultInstance == null) {
            Realm realm = new Realm();
            try {
                if (file.exists()) realm.load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException | ReflectiveOperationException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
            defaultInstance = realm;
        }
        defaultInstance.references++;
        return defaultInstance;
    }

    /** Each getDefaultInstance is closed once; the last close drops the memory copy (the file stays). */
    public void close() {
        synchronized (Realm.class) {
            if (--references == 0 && defaultInstance == this) defaultInstance = null;
        }
    }

    public void executeTransaction(Transaction transaction) {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        String before = toJson();
        inTransaction = true;
        try {
            transaction.execute(this);
            save();
        } catch (RuntimeException | Error e) {
            try {
                // Realm rolls back the same objects; this reload puts new copies in the tables, so
                // objects fetched before the failed transaction no longer belong to this Realm.
                load(before);
            } catch (JSONException | ReflectiveOperationException undo) {
                e.addSuppressed(undo);
            }
            throw e;
        } finally {
            inTransaction = false;
        }
    }

    /**
     * Realm returns a managed object that throws if changed outside a write transaction; here the
     * plain object takes changes at any time, and they are saved only when a transaction ends.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            table(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((List<E>) (List<?>) table(clazz));
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> t = tables.get(clazz);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(clazz, t);
        }
        return t;
    }

    static Object fieldValue(Object object, String fieldName) {
        for (Field f : fields(object.getClass())) {
            if (f.getName().equals(fieldName)) {
                try {
                    return f.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Realm also skips fields marked @Ignore; this stub stores them.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    private void save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(toJson().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + tmp, e);
        }
        if (!tmp.renameTo(file)) throw new IllegalStateException("cannot replace " + file);
    }

    private String toJson() {
        try {
            JSONObject all = new JSONObject();
            for (Map.Entry<Class<?>, List<Object>> t : tables.entrySet()) {
                List<Field> fields = fields(t.getKey());
                JSONArray rows = new JSONArray();
                for (Object o : t.getValue()) {
                    JSONObject row = new JSONObject();
                    for (Field f : fields) {
                        Object v = f.get(o);
                        row.put(f.getName(), v == null ? JSONObject.NULL : v);
                    }
                    rows.put(row);
                }
                all.put(t.getKey().getName(), rows);
            }
            return all.toString();
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalStateException("cannot store objects", e);
        }
    }

    private void load(String json) throws JSONException, ReflectiveOperationException {
        tables.clear();
        JSONObject all = new JSONObject(json);
        JSONArray names = all.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            Class<?> clazz = Class.forName(names.getString(i), true, Realm.class.getClassLoader());
            List<Field> fields = fields(clazz);
            JSONArray rows = all.getJSONArray(names.getString(i));
            List<Object> t = table(clazz);
            for (int r = 0; r < rows.length(); r++) {
                JSONObject row = rows.getJSONObject(r);
                Object o = clazz.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    // Realm throws RealmMigrationNeededException when a model's fields change;
                    // here a missing field keeps its constructor value and unknown keys are
                    // dropped.
                    if (!row.has(f.getName())) continue;
                    if (row.isNull(f.getName())) {
                        if (!f.getType().isPrimitive()) f.set(o, null);
                        continue;
                    }
                    f.set(o, fromJson(f.getType(), row.get(f.getName())));
                }
                t.add(o);
            }
        }
    }

    private static Object fromJson(Class<?> type, Object v) {
        if (type == String.class) return v.toString();
        if (type == boolean.class || type == Boolean.class) return (Boolean) v;
        Number n = (Number) v;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        // Realm also stores dates, byte arrays, lists and links; this stub reads back only the
        // types above.
        throw new IllegalArgumentException("field type not stored here: " + type.getName());
    }
}
