package com.garmefen.play.data.strings

import com.garmefen.play.Common
import com.garmefen.play.data.realm.model.ZNString
import io.realm.RealmResults

/**
 * The texts of the app in the user's language, as the application config downloaded them. A
 * string is found by the entry name of its resource; one the download lacks comes from the app's
 * own resources.
 */
class StringsManager private constructor() {
    companion object {
        @JvmField
        val instance = StringsManager()

        @JvmStatic
        fun getInstance() = instance
    }

    private var strings: Map<String, String> = emptyMap()

    fun initStrings(strings: RealmResults<ZNString>) {
        this.strings = strings.filter { it.id != null && it.value != null }.associate { it.id!! to it.value!! }
    }

    fun getString(resId: Int): String {
        val resources = Common.instance.resources
        return strings[resources.getResourceEntryName(resId)] ?: resources.getString(resId)
    }
}
