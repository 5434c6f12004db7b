// Stands in for Realm Java (io.realm.RealmResults): a live list that runs its query again after each change.
package io.realm;

import io.reactivex.Observable;
import io.realm.rx.CollectionChange;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final boolean linking;
    private List<E> rows;
    private long version;

    /** Linking results (backlinks) also follow list changes, so they run their query on every read. */
    RealmResults(RealmQuery<E> query, boolean linking) {
        this.query = query;
        this.linking = linking;
    }

    private List<E> rows() {
        long current = query.configuration.version;
        if (rows == null || linking || version != current) {
            rows = query.evaluate();
            version = current;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Loops run over the rows as they were when the loop began. */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    /**
     * Unlike Realm, which throws outside a write transaction, this stub deletes rows without one.
     */
    public void deleteAllFromRealm() {
        for (E row : this) query.configuration.delete(row);
    }

    public Observable<CollectionChange<RealmResults<E>>> asChangesetObservable() {
        return query.configuration.changes(() -> new CollectionChange<>(this));
    }
}
