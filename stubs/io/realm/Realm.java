package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the Realm mobile database (its runtime can't run here): an in-memory object store.
 * Each model class is a table of the stored objects keyed by the field marked @PrimaryKey, so
 * queries hand back the stored objects themselves, as Realm's managed objects are. One writer at a
 * time holds a transaction, from any thread. cancelTransaction ends a transaction without undoing
 * what was done in it.
 */
public class Realm {

    private static Realm defaultInstance;

    private final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Starts an empty store.
     */
    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    public static Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return defaultInstance;
    }

    /**
     * Gives back an instance that getDefaultInstance handed out; the store itself stays, as a Realm
     * file stays on disk.
     */
    public void close() {
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        writeLock.unlock();
    }

    public void cancelTransaction() {
        writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Stores the object under its primary key, replacing the one stored with that key.
     */
    public void insertOrUpdate(RealmObject object) {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changes must be made inside a transaction");
        }
        synchronized (tables) {
            Map<Object, RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(object.getClass(), table);
            }
            table.put(valueOf(object, primaryKeyOf(object.getClass())), object);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (tables) {
            Map<Object, RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<E>() : new ArrayList<>((java.util.Collection<E>) table.values());
        }
    }

    void delete(RealmObject object) {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changes must be made inside a transaction");
        }
        synchronized (tables) {
            Map<Object, RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                table.values().remove(object);
            }
        }
    }

    private static String primaryKeyOf(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field.getName();
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field");
    }

    static Object valueOf(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName(), e);
        }
    }
}
