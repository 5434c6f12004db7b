package com.garmefen.play.data.realm

import io.realm.DynamicRealm

class RealmMigration : io.realm.RealmMigration {
    companion object {
        private val TAG = RealmMigration::class.java.simpleName
    }

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema

        // Each step matches one exact old version, so a file at version 0 gets only this step and
        // misses later fields.
        if (oldVersion == 0.toLong()) {

            schema.get("Station")?.addField("recommendedOrder", Int::class.javaPrimitiveType)?.removeField("recommended")

            schema.get("Channel")?.
                addField("recommendedOrder", Int::class.javaPrimitiveType)?.removeField("recommended")?.
                addField("recommendedVideoOrder", Int::class.javaPrimitiveType)?.removeField("recommendedVideo")
        }


        if (oldVersion == 1.toLong()) {
            schema.get("Stream")?.
                addField("waitingWifiToBeDownloaded", Boolean::class.javaPrimitiveType)
        }

        // With schemaVersion 2 an old version of 2 never needs migrating, so this step does not
        // run.
        if (oldVersion == 2.toLong()) {
            schema.get("Station")?.addField("shareLink", null)
            schema.get("Stream")?.addField("shareLink", null)
            schema.get("Channel")?.addField("shareLink", null)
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
