package com.garmefen.play.data.realm

import io.realm.DynamicRealm

class RealmMigration : io.realm.RealmMigration {
    companion object {
        private val TAG = RealmMigration::class.java.simpleName
    }

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema

        // Each step runs for its version and every older one, so a file at version 0 also gets
        // the later fields.
        if (oldVersion <= 0.toLong()) {

            schema.get("Station")?.addField("recommendedOrder", Int::class.javaPrimitiveType)?.removeField("recommended")

            schema.get("Channel")?.
                addField("recommendedOrder", Int::class.javaPrimitiveType)?.removeField("recommended")?.
                addField("recommendedVideoOrder", Int::class.javaPrimitiveType)?.removeField("recommendedVideo")
        }


        if (oldVersion <= 1.toLong()) {
            schema.get("Stream")?.
                addField("waitingWifiToBeDownloaded", Boolean::class.javaPrimitiveType)
        }

        // A file at version 2 is not migrated; older ones get the shareLink fields the models
        // declare.
        if (oldVersion <= 2.toLong()) {
            schema.get("Station")?.addField("shareLink", String::class.java)
            schema.get("Stream")?.addField("shareLink", String::class.java)
            schema.get("Channel")?.addField("shareLink", String::class.java)
        }

    }

    /**
     * Realm compares migrations when reopening a file, so every instance must be equal with a
     * constant hash.
     */
    override fun equals(other: Any?): Boolean {
        return other is RealmMigration
    }

    override fun hashCode(): Int {
        return 37
    }
}
