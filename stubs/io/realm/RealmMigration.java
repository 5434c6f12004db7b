// Stands in for Realm Java (io.realm.RealmMigration); the in-memory store never holds an older schema, so it is not run.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
