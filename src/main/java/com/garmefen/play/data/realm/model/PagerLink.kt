/*
 * Holds a stored pager link's image and target URLs and merges a remote pager link into it,
 * copying only non-null values that differ from the stored ones.
 */
package com.garmefen.play.data.realm.model

import android.util.Log
import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass
open class PagerLink : RealmObject() {

    companion object {
        val TAG = PagerLink::class.java.simpleName
    }

    var imageUrl: String = ""
    var targetUrl: String = ""

    /**
     * Returns true if at least one URL was overwritten, so a null or identical remote URL leaves
     * the record unchanged and reports no change.
     */
    fun updateWithRemoteData(remote: com.garmefen.play.model.PagerLink): Boolean {
        var hasUpdatedData = false
        if (remote.imageUrl != null && remote.imageUrl != imageUrl) {
            imageUrl = remote.imageUrl
            hasUpdatedData = true
            Log.d(TAG, "update imageUrl")
        }

        if (remote.targetUrl != null && remote.targetUrl != targetUrl) {
            targetUrl = remote.targetUrl
            hasUpdatedData = true
            Log.d(TAG, "update targetUrl")
        }

        return hasUpdatedData
    }
}
