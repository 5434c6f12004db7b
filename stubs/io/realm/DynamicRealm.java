// Stands in for Realm Java (io.realm.DynamicRealm): the type a RealmMigration receives.
package io.realm;

public interface DynamicRealm {
    RealmSchema getSchema();
}
