// Stands in for Realm Java (io.realm.RealmConfiguration): owns the in-memory store, its write lock and change listeners.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import io.reactivex.Observable;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

public class RealmConfiguration {
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    final ReentrantLock writeLock = new ReentrantLock();
    volatile long version;

    /** A new store starts empty, so the schema version and migration are never needed. */
    public static class Builder {
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        /**
         * Every build() makes its own empty store, so two configurations built alike share no
         * objects, where Realm opens the same file for the same settings.
         */
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }

    synchronized List<RealmObject> rows(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    /** A stored object's lists are never null, as in Realm. */
    synchronized void manage(RealmObject object) {
        table(object.getClass()).add(object);
        object.configuration = this;
        object.removed = false;
        for (Field field : fields(object.getClass())) {
            if (field.getType() == RealmList.class && get(field, object) == null) set(field, object, new RealmList<>());
            LinkingObjects link = field.getAnnotation(LinkingObjects.class);
            if (link == null) continue;
            Class<?> source = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            set(field, object, new RealmResults<>(new RealmQuery<>(this, source.asSubclass(RealmObject.class)).equalTo(link.value(), object), true));
        }
        version++;
    }

    /** An object already stored stays as it is; else one with the same primary key takes its fields, a null list as an empty one. */
    synchronized void insertOrUpdate(RealmObject object) {
        if (object.configuration == this && !object.removed) return;
        Field key = primaryKey(object.getClass());
        for (RealmObject row : table(object.getClass())) {
            if (key == null || !Objects.equals(get(key, row), get(key, object))) continue;
            for (Field field : fields(row.getClass())) {
                Object value = get(field, object);
                if (value == null && field.getType() == RealmList.class) value = new RealmList<>();
                if (field.getAnnotation(LinkingObjects.class) == null) set(field, row, value);
            }
            version++;
            return;
        }
        // The object passed in becomes the stored row itself, so later changes to it change the
        // store; Realm copies the data and leaves the passed object unmanaged.
        manage(object);
    }

    /** Removes the object from its table and from every list that holds it. */
    synchronized void delete(RealmObject object) {
        table(object.getClass()).removeIf(row -> row == object);
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject row : table) {
                for (Field field : fields(row.getClass())) {
                    if (get(field, row) instanceof RealmList) ((RealmList<?>) get(field, row)).removeIf(e -> e == object);
                }
            }
        }
        object.removed = true;
        version++;
    }

    void commit() {
        synchronized (this) {
            version++;
        }
        writeLock.unlock();
        for (Runnable listener : listeners) listener.run();
    }

    /** Emits the value now and after each commit that changed it, on the subscribing thread's looper. */
    <T> Observable<T> changes(Supplier<T> value) {
        return Observable.create(emitter -> {
            Looper looper = Looper.myLooper();
            T first = value.get();
            Object[] last = {state(first)};
            Runnable listener = () -> post(looper, () -> {
                T next = value.get();
                Object now = state(next);
                if (!emitter.isDisposed() && !now.equals(last[0])) {
                    last[0] = now;
                    emitter.onNext(next);
                }
            });
            listeners.add(listener);
            emitter.setCancellable(() -> listeners.remove(listener));
            emitter.onNext(first);
        });
    }

    /** What a listener watches: the field values of its objects, linked objects by identity. */
    private static Object state(Object change) {
        if (change instanceof io.realm.rx.ObjectChange) return fieldValues(((io.realm.rx.ObjectChange<?>) change).getObject());
        List<Object> state = new ArrayList<>();
        for (Object object : (List<?>) ((io.realm.rx.CollectionChange<?>) change).getCollection()) state.add(fieldValues(object));
        return state;
    }

    private static List<Object> fieldValues(Object object) {
        List<Object> values = new ArrayList<>();
        values.add(System.identityHashCode(object));
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof List) {
                List<Object> ids = new ArrayList<>();
                for (Object element : (List<?>) value) ids.add(System.identityHashCode(element));
                values.add(ids);
            } else {
                values.add(value instanceof RealmObject ? (Object) System.identityHashCode(value) : value);
            }
        }
        return values;
    }

    static void post(Looper looper, Runnable runnable) {
        if (looper == null) runnable.run();
        else new Handler(looper).post(runnable);
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
