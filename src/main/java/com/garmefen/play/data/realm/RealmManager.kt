/*
 * Sets up the default Realm configuration through initialize, which must run before
 * newRealmInstance; each call to newRealmInstance then opens a Realm with that configuration.
 */
package com.garmefen.play.data.realm

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration

public class RealmManager {
	companion object {
		val TAG = RealmManager::class.simpleName
		val instance = RealmManager()
		@JvmName("instanceOf") fun getInstance() = instance
	}

	var initialized = false

	fun initialize(context: Context) {
		Realm.init(context);
		Realm.setDefaultConfiguration(
			RealmConfiguration.Builder()
				.deleteRealmIfMigrationNeeded()
				.schemaVersion(2) // Must be bumped when the schema changes
				.migration(RealmMigration()) // Migration to run
				.build()
		)
		// Set only after both init and the default configuration have run.
		initialized = true
	}

	fun newRealmInstance(): Realm = Realm.getDefaultInstance()
}
