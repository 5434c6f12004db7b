package com.garmefen.play.data.realm.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * The description of a localized string.
 *
 * @property key the string key.
 * @property language the language id.
 * @property value the string value.
 */
@RealmClass
open class ZNString : RealmObject() {
    var id: String? = null
    /**
     * The key alone is the primary key, so one row exists per key whatever its language; id is not
     * unique.
     */
    @PrimaryKey
    var key: String? = null
    var language: String? = null
    var value: String? = null
}
