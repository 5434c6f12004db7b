// Stands in for Realm Java (io.realm.RealmSchema): the type a RealmMigration edits.
package io.realm;

public interface RealmSchema {
    RealmObjectSchema get(String className);
}
