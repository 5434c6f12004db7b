package com.garmefen.play.data.realm.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * The description of a language.
 *
 * @property id the language id.
 * @property name the language name.
 */
@RealmClass
open class ZNLanguage : RealmObject() {
    /**
     * Primary key, so each id maps to at most one stored language row.
     */
    @PrimaryKey
    var id: String? = null
    var name: String? = null
}
