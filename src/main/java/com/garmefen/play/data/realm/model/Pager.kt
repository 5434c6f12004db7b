/*
 * Stores a pager's list of image and target links in Realm and rebuilds that list from server
 * data.
 */
package com.garmefen.play.data.realm.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import com.garmefen.play.model.Pager as PagerResponse

/**
 * Model for storing the pager images and their targets
 */
@RealmClass
open class Pager : RealmObject() {

    companion object {
        val TAG = Pager::class.java.simpleName;
        /**
         * Ids for the home and discover pagers; the setters are private, so only this class can
         * change them.
         */
        var HOME_PAGER = "home"
            private set
        var DISCOVER_PAGER = "discover"
            private set
    }

    @PrimaryKey
    var id: String? = null

    var links = RealmList<PagerLink>()


    /**
     * Replaces all stored links with fresh PagerLink copies of the remote ones. The list is left
     * empty when the remote has none, and the method always reports a change.
     */
    fun updateWithRemoteData(remote: PagerResponse): Boolean {
        links.clear()
        if (remote.links != null && !remote.links.isEmpty()) {
            for (linksItem in remote.links!!) {
                val pagerItem =  PagerLink()
                pagerItem.imageUrl = linksItem.imageUrl
                pagerItem.targetUrl = linksItem.targetUrl
                links.add(pagerItem)
            }
        }

        return true
    }
}
