// Stands in for Realm Java (io.realm.RealmObjectSchema): the type a RealmMigration edits.
package io.realm;

public interface RealmObjectSchema {
    RealmObjectSchema addField(String fieldName, Class<?> fieldType);

    RealmObjectSchema removeField(String fieldName);
}
