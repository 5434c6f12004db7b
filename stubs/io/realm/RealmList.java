// Stands in for Realm Java (io.realm.RealmList): a model's to-many link, kept as a plain list of the stored objects.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
