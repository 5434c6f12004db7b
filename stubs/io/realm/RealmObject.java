// Stands in for Realm Java (io.realm.RealmObject): base of the stored models; the object itself is the stored row.
package io.realm;

import io.reactivex.Observable;
import io.realm.rx.ObjectChange;

public abstract class RealmObject {
    transient RealmConfiguration configuration;
    transient boolean removed;

    public final boolean isValid() {
        return !removed;
    }

    public final void deleteFromRealm() {
        // An unmanaged object fails here with NullPointerException; Realm throws
        // IllegalArgumentException.
        configuration.delete(this);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> Observable<ObjectChange<E>> asChangesetObservable() {
        return configuration.changes(() -> new ObjectChange<>((E) this)).filter(change -> isValid());
    }
}
