// Stands in for Realm Java (io.realm.rx.CollectionChange): what a RealmResults observable emits.
package io.realm.rx;

public class CollectionChange<E> {
    private final E collection;

    public CollectionChange(E collection) {
        this.collection = collection;
    }

    public E getCollection() {
        return collection;
    }
}
