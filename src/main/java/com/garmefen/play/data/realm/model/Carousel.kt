/*
 * Persists a carousel in Realm and merges server data into it. updateWithRemoteData copies fields
 * from the network model onto the stored object and reports whether anything changed. layoutEnum
 * turns the stored layout string back into the network model's enum.
 */
package com.garmefen.play.data.realm.model

import android.util.Log
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import com.garmefen.play.model.Carousel as CarouselResponse

@RealmClass
open class Carousel : RealmObject() {


    @PrimaryKey
    var id: String? = null
    var name: String? = null
    var type: String? = null
    var priority: Int? = null
    var context: String? = null
    var layout: String? = null
    var contextResourceId: String? = null
    var columns: Float? = null
    var stations: RealmList<Station>? = null
    var channels: RealmList<Channel>? = null
    var streams: RealmList<Stream>? = null

    /**
     * Returns true if at least one field was overwritten. Name, type, context and layout keep
     * their stored value when the remote one is null, while priority and columns are cleared by a
     * null remote value.
     */
    fun updateWithRemoteData(remote: CarouselResponse): Boolean {
        var changed = false
        if (remote.name != null && remote.name != this.name) {
            changed = true
            this.name = remote.name
            Log.d(Station.TAG, "update name")
        }
        // Enum values are stored in their toString form, so the comparison is done on strings.
        if (remote.type != null && remote.type.toString() != this.type) {
            changed = true
            this.type = remote.type.toString()
            Log.d(Station.TAG, "update type")
        }
        if (remote.context != null && remote.context.toString() != this.context) {
            changed = true
            this.context = remote.context.toString()
            Log.d(Station.TAG, "update context")
        }
        // Example: stored priority 3 with remote null sets priority to null, while remote 3 leaves
        // it alone and reports no change.
        if (remote.priority == null && this.priority != null
                || (remote.priority != null && remote.priority != this.priority)) {
            changed = true
            this.priority = remote.priority
            Log.d(Station.TAG, "update priority")
        }
        // update layout
        if (remote.layout != null && remote.layout.toString() != this.layout) {
            changed = true
            this.layout = remote.layout.toString()
            Log.d(Station.TAG, "update layout " + this.layout + " -> " + remote.layout)
        }
        // update columns
        if (remote.columns == null && this.columns != null
                || (remote.columns != null && remote.columns != this.columns)) {
            changed = true
            this.columns = remote.columns
            Log.d(Station.TAG, "update columns")
        }

        return changed
    }

    /**
     * A missing layout falls back to CAROUSEL; any other string goes through fromValue.
     */
    val layoutEnum: CarouselResponse.LayoutEnum?
        get() {
            return if (layout == null) {
                CarouselResponse.LayoutEnum.CAROUSEL
            } else {
                CarouselResponse.LayoutEnum.fromValue(layout!!)
            }
        }
}
