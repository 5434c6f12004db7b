// Stands in for Realm Java (io.realm.rx.ObjectChange): what a RealmObject observable emits.
package io.realm.rx;

public class ObjectChange<E> {
    private final E object;

    public ObjectChange(E object) {
        this.object = object;
    }

    public E getObject() {
        return object;
    }
}
