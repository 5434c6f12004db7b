/*
 * Holds a playable stream in Realm, keyed by a local id, while the identifier from the remote API
 * is kept separately in alphaNumericId. updateWithRemoteData merges a fetched remote model into
 * this object and reports whether anything changed. The logo, channel and station getters resolve
 * through Realm inverse links from Channel.streams and Station.liveStreams, falling back from the
 * stream's own data to its owners. delete only sets a flag, so the row stays stored.
 */
package com.garmefen.play.data.realm.model

import android.util.Log

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import io.realm.internal.Util

import java.util.Date

open class Stream : RealmObject() {
    @PrimaryKey
    var id: String? = null // id is the unique identifier; alphaNumericId is the receive from the api
    var alphaNumericId: String? = null
    var name: String? = null
    var description /* This is a brief intro */: String? = null
    var url: String? = null
    var type: String? = null
    var live = false
    /**
     * -1 marks an unknown duration until a remote model supplies a non-null one.
     */
    var duration: Long = -1
    var needsAuth = false
    var isSeekable = false
    var logoImageUrl: String? = null
    var date: Date? = null
    var premiumContent = false
    var urlAdFull: String? = null
    var shareLink: String? = null
    var deleted = false
    var lastPlayingTime: Date? = null
    var progress = 0.0
    var waitingWifiToBeDownloaded = false

    /**
     * Realm fills this read-only backlink with every Channel whose streams list contains this
     * stream; it is never assigned in code.
     */
    @LinkingObjects("streams")
    val channelRef: RealmResults<Channel>? = null

    @LinkingObjects("liveStreams")
    val stationRef: RealmResults<Station>? = null

    /**
     * Each field that is non-null on the remote and different locally is copied and logged; a null
     * remote field keeps the local value. For example, remote name "A" over local "B" sets name to
     * "A" and returns true, and a remote with every field null or equal returns false. A managed
     * object must be changed inside a Realm write transaction.
     */
    fun updateWithRemoteData(remote: com.garmefen.play.model.Stream): Boolean {
        var updated = false
        remote.name?.let {
            if (it != name) {
                Log.d(TAG, "update name $name -> $it")
                name = it
                updated = true
            }
        }
        remote.description?.let {
            if (it != description) {
                Log.d(TAG, "update description $description -> $it")
                description = it
                updated = true
            }
        }
        remote.url?.let {
            if (it != url) {
                Log.d(TAG, "update url $url -> $it")
                url = it
                updated = true
            }
        }
        remote.live?.let {
            if (it != live) {
                Log.d(TAG, "update live $live -> $it")
                live = it
                updated = true
            }
        }
        remote.duration?.let {
            if (it != duration) {
                Log.d(TAG, "update duration $duration -> $it")
                duration = it
                updated = true
            }
        }
        // needsAuth is compared without a null check, so the remote value always overrides the
        // local one.
        if (remote.needsAuth != needsAuth) {
            Log.d(TAG, "update needsAuth $needsAuth -> ${remote.needsAuth}")
            needsAuth = remote.needsAuth
            updated = true
        }
        // Only the remote type's name is stored, as a string.
        remote.type?.let {
            if (it.name != type) {
                Log.d(TAG, "update type $type -> ${it.name}")
                type = it.name
                updated = true
            }
        }
        remote.image?.let {
            if (it != logoImageUrl) {
                Log.d(TAG, "update logoImageUrl $logoImageUrl -> $it")
                logoImageUrl = it
                updated = true
            }
        }
        remote.creationTime?.let {
            if (it != date) {
                Log.d(TAG, "update date $date -> $it")
                date = it
                updated = true
            }
        }
        remote.premiumContent?.let {
            if (it != premiumContent) {
                Log.d(TAG, "update premiumContent $premiumContent -> $it")
                premiumContent = it
                updated = true
            }
        }
        remote.urlAdFull?.let {
            if (it != urlAdFull) {
                Log.d(TAG, "update urlAdFull $urlAdFull -> $it")
                urlAdFull = it
                updated = true
            }
        }
        remote.shareLink?.let {
            if (it != this.shareLink) {
                Log.d(TAG, "update shareLink $shareLink -> $it")
                this.shareLink = it
                updated = true
            }
        }
        remote.isSeekable?.let {
            if (it != isSeekable) {
                Log.d(TAG, "update isSeekable $isSeekable -> $it")
                isSeekable = it
                updated = true
            }
        }
        // The remote id goes into alphaNumericId; the primary key id is never changed here.
        remote.id?.let {
            if (it != alphaNumericId) {
                Log.d(TAG, "update alphaNumericId $alphaNumericId -> $it")
                alphaNumericId = it
                updated = true
            }
        }
        return updated
    }

    /**
     * Order of lookup: own logoImageUrl if non-empty, then the first linked station's
     * logoImageUrl, then the first linked channel's logo, else null.
     */
    val logo: String?
        get() {
            if (!Util.isEmptyString(logoImageUrl)) {
                return logoImageUrl
            }
            if (stationRef != null && !stationRef.isEmpty()) {
                return stationRef.first()?.logoImageUrl
            }
            if (channelRef != null && !channelRef.isEmpty()) {
                val first = channelRef.first()
                if (first != null) {
                    return first.logo
                }
            }
            return null
        }

    val channel: Channel?
        get() {
            if (channelRef != null && !channelRef.isEmpty()) {
                return channelRef.first()
            }
            return null
        }

    /**
     * A station listing this stream as live wins; otherwise the station of the first owning
     * channel is used, which may be null.
     */
    val station: Station?
        get() {
            if (stationRef != null && !stationRef.isEmpty()) {
                return stationRef.first()
            }
            val channel = channel
            return channel?.station
        }

    /**
     * Maps a null url to an empty string so callers never handle null.
     */
    val notNullUrl: String
        get() = if (url == null) "" else url!!

    /**
     * Soft delete: the object stays in Realm, and readers have to check the deleted flag
     * themselves.
     */
    fun delete() {
        deleted = true
    }

    companion object {
        /**
         * The tag comes from the remote model class, so log lines are labelled "Stream".
         */
        val TAG: String? = com.garmefen.play.model.Stream::class.simpleName
    }
}
