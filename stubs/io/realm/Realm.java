// Stands in for Realm Java (io.realm.Realm): a handle on the in-memory store of its configuration.
package io.realm;

import android.content.Context;
import android.os.Looper;
import org.jetbrains.annotations.NotNull;
import java.io.Closeable;
import java.util.concurrent.ForkJoinPool;

public class Realm implements Closeable {
    private static RealmConfiguration defaultConfiguration;
    final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The store lives in memory, so there is no native library or file to set up. */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(configuration, clazz);
    }

    public void beginTransaction() {
        configuration.writeLock.lock();
    }

    public void commitTransaction() {
        configuration.commit();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            // Changes made before the throw stay; Realm would roll them back.
            configuration.writeLock.unlock();
            throw e;
        }
        commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    /** Runs the transaction on a background thread; onSuccess then runs on this thread's looper. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        Looper looper = Looper.myLooper();
        ForkJoinPool.commonPool().execute(() -> {
            new Realm(configuration).executeTransaction(transaction);
            if (onSuccess != null) RealmConfiguration.post(looper, onSuccess::onSuccess);
        });
    }

    @NotNull
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            RealmConfiguration.set(RealmConfiguration.primaryKey(clazz), object, primaryKeyValue);
            // A repeated primary key adds a second row; Realm throws.
            configuration.manage(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void insertOrUpdate(RealmObject object) {
        configuration.insertOrUpdate(object);
    }

    /** Nothing is held open: the objects stay in the configuration's store for other instances. */
    @Override
    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }
}
