/*
 * Persists a channel in Realm, with its streams and a back-link to the stations that list it.
 * updateWithRemoteData merges non-null server fields and reports whether anything changed. The
 * logo and station getters read through the back-link, and the content-type helpers derive audio
 * or video handling from the stored string. delete only sets a flag and leaves the object in
 * Realm.
 */
package com.garmefen.play.data.realm.model

import android.util.Log
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.internal.Util
import java.util.Date
import com.garmefen.play.model.Channel as ChannelResponse

@RealmClass
open class Channel : RealmObject() {
     companion object {
        val TAG = Channel::class.java.simpleName;
    }

    @PrimaryKey
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var logoImageUrl: String? = null
    var streamCount: Int? = null
    var lastUpdated: Date? = null
    var streams: RealmList<Stream>? = null
    var recommendedOrder: Int = -1
    var recommendedVideoOrder: Int = -1
    var favorite: Boolean = false
    var premiumContent: Boolean = false
    var shareLink: String? = null
    var contentType: String? = null
    /**
     * Soft-delete marker set by delete(); updateWithRemoteData never resets it.
     */
    var deleted: Boolean = false

    /**
     * Realm fills this with every Station whose channels list contains this channel; it is
     * read-only.
     */
    @LinkingObjects("channels")
    val stationRef: RealmResults<Station>? = null


    /**
     * Each field is overwritten only when the remote value is non-null and differs, so a null from
     * the server never clears stored data. Returns true if any field was written.
     */
    fun updateWithRemoteData(remote: ChannelResponse): Boolean {
        var changed = false
        if (remote.name != null && remote.name != this.name) {
            changed = true;
            Log.d(TAG, "update name")
            this.name = remote.name
        }
        if (remote.image != null && remote.image != this.logoImageUrl) {
            changed = true;
            Log.d(TAG, "update image")
            this.logoImageUrl = remote.image
        }
        if (remote.description != null && remote.description != this.description) {
            changed = true;
            Log.d(TAG, "update description")
            this.description = remote.description
        }
        if (remote.streamCount != null && remote.streamCount != this.streamCount) {
            changed = true;
            Log.d(Station.TAG, "update streamsCount")
            this.streamCount = remote.streamCount
        }

        // Dates are compared with equals, so only a different timestamp counts as a change.
        if (remote.lastUpdateStream != null && remote.lastUpdateStream.creationTime != this.lastUpdated) {
            changed = true;
            Log.d(Station.TAG, "update lastupdated stream date")
            this.lastUpdated = remote.lastUpdateStream.creationTime
        }

        if (remote.premiumContent != null && remote.premiumContent != this.premiumContent) {
            changed = true;
            Log.d(Channel.TAG, "update premiumContent " + this.premiumContent + " -> " + remote.premiumContent)
            this.premiumContent = remote.premiumContent
        }
        if (remote.contentType != null && remote.contentType.toString() != this.contentType) {
            changed = true
            Log.d(Channel.TAG, "update contentType " + this.contentType + " -> " + remote.contentType)
            this.contentType = remote.contentType.toString()
        }
        if (remote.shareLink != null && remote.shareLink != this.shareLink) {
            changed = true
            Log.d(Channel.TAG, "update shareLink " + this.shareLink + " -> " + remote.shareLink)
            this.shareLink = remote.shareLink.toString()
        }

        return changed
    }

    /**
     * JvmName keeps this property's getter from clashing on the JVM with the explicit getLogo().
     */
    @get:JvmName("logoOf") val logo get() = getLogo()
    fun getLogo(): String? {
        // Falls back to the first linked station's logo when the channel has none, and to null
        // when no station links here.
        if (!Util.isEmptyString(this.logoImageUrl) ) {
            return this.logoImageUrl
        }

        return if (stationRef.isNullOrEmpty()) {
            null
        } else {
            stationRef?.first()?.logoImageUrl
        }
    }

    @get:JvmName("stationOf") val station get() = getStation()
    fun getStation(): Station? {
        return if (stationRef.isNullOrEmpty()) {
            null
        } else {
            stationRef?.first()
        }
    }

    /**
     * A null contentType is treated as AUDIO.
     */
    val contentTypeEnum: ChannelResponse.ContentTypeEnum? get() {
            if (this.contentType == null) {
                return ChannelResponse.ContentTypeEnum.AUDIO
            }
            return ChannelResponse.ContentTypeEnum.fromValue(this.contentType!!)
    }

    /**
     * Anything not AUDIO counts as video, and a null enum returns false. For example, a null
     * contentType gives AUDIO, so the result is false.
     */
    fun hasVideoContentType(): Boolean {
        val type = contentTypeEnum
        if (type == null) {
            return false
        } else {
            return type !== ChannelResponse.ContentTypeEnum.AUDIO
        }
    }

    /**
     * Unlike hasVideoContentType, a null enum returns true here, since only VIDEO excludes audio.
     */
    fun hasAudioContentType(): Boolean {
        val type = contentTypeEnum
        return type !== ChannelResponse.ContentTypeEnum.VIDEO
    }

    fun delete() {
        this.deleted = true
    }
}
