/*
 * Holds a stored station record and merges remote station data into it in place. The merge copies
 * a remote value only when it is non-null and differs from the stored one, and it returns whether
 * anything changed. The full merge first runs the minimal merge and then checks the remaining
 * fields. The content type is kept as a string, and helper methods turn it back into an enum to
 * decide audio versus video. Deleting only sets a flag. Premium status comes from the first live
 * stream.
 */
package com.garmefen.play.data.realm.model

import android.util.Log
import com.garmefen.play.model.Channel.ContentTypeEnum
import com.garmefen.play.model.Images
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Station : RealmObject() {

    companion object {
        val TAG = Station::class.java.simpleName
    }

    /**
     * Primary key for the stored record, so each id maps to one stored station.
     */
    @PrimaryKey var id: String? = null

    var tagId: String? = null
    var name: String? = null
    var logoImageUrl: String? = null // uri
    var posterImageUrl: String? = null // uri
    var phone: String? = null
    var description: String? = null

    var favorite: Boolean = false
    var recommendedOrder: Int = -1
    var deleted: Boolean = false

    var shareLink: String? = null

    var showCount: Int = 0

    var priority: Int? = null

    var contentType: String? = null

    var zenoLiveServerUrl: String? = null
    var zenoLiveConferenceId: String? = null

    var enableContentRating: Boolean = false

    var chatTopic: String? = null
    var downloadsDisabled: Boolean = false

    // embedded objects
    var channels: RealmList<Channel>? = null
    var liveStreams: RealmList<Stream>? = null

    /**
     * Covers the name, images, description, priority, chat topic and download flag. A null remote
     * value keeps the stored value, except for priority.
     */
    fun updateWithRemoteMinimalData(remote: com.garmefen.play.model.Station): Boolean {
        var hasUpdatedData = false
        if (remote.name != null && remote.name != name) {
            hasUpdatedData = true
            name = remote.name
            Log.d(TAG, "update name")
        }

        if (remote.images?.logo != null && remote.images?.logo != logoImageUrl) {
            hasUpdatedData = true
            logoImageUrl = remote.images?.logo
            Log.d(TAG, "update logo")
        }

        if (remote.images?.poster != null && remote.images?.poster != posterImageUrl) {
            hasUpdatedData = true
            posterImageUrl = remote.images?.poster
            Log.d(TAG, "update poster")
        }

        if (remote.description != null && remote.description != description) {
            hasUpdatedData = true
            description = remote.description
            Log.d(TAG, "update description")
        }

        // Priority also follows a remote null. For example, stored 3 and remote null sets priority
        // to null and reports a change, while stored null and remote null leaves it as it is.
        if ((remote.priority == null && priority != null) ||
            (remote.priority != null && remote.priority != priority)
        ) {
            hasUpdatedData = true
            priority = remote.priority
            Log.d(TAG, "update priority")
        }

        if (remote.chatTopic != null && remote.chatTopic != chatTopic) {
            hasUpdatedData = true
            chatTopic = remote.chatTopic
            Log.d(TAG, "update chatTopic " + chatTopic + " -> " + remote.chatTopic)
        }

        if (remote.downloadsDisabled != null && remote.downloadsDisabled != downloadsDisabled) {
            hasUpdatedData = true
            downloadsDisabled = remote.downloadsDisabled
            Log.d(TAG, "update downloadsDisabled " + downloadsDisabled + " -> " + remote.downloadsDisabled)
        }

        return hasUpdatedData
    }

    fun updateWithRemoteData(remote: com.garmefen.play.model.Station): Boolean {
        // Starts from the minimal merge's result, so a change found there is still reported even
        // when none of the fields below differ.
        var hasUpdatedData = updateWithRemoteMinimalData(remote)

        if (remote.phone != null && remote.phone != phone) {
            hasUpdatedData = true
            phone = remote.phone
            Log.d(TAG, "update phone")
        }

        if (remote.showCount != null && remote.showCount != showCount) {
            hasUpdatedData = true
            showCount = remote.showCount
            Log.d(TAG, "update showCount")
        }

        if (remote.contentType != null && remote.contentType.toString() != contentType) {
            hasUpdatedData = true
            // Stored as its string form, so the string forms are compared.
            contentType = remote.contentType.toString()
            Log.d(TAG, "update contentType $contentType -> ${remote.contentType}")
        }

        if (remote.shareLink != null && remote.shareLink != shareLink) {
            hasUpdatedData = true
            // Any non-null remote share link that differs is stored in its string form.
            shareLink = remote.shareLink.toString()
            Log.d(TAG, "update shareLink $shareLink -> ${remote.shareLink}")
        }

        if (remote.zenoLiveServerUrl != null && remote.zenoLiveServerUrl != zenoLiveServerUrl) {
            hasUpdatedData = true
            zenoLiveServerUrl = remote.zenoLiveServerUrl
            Log.d(TAG, "update zenoLiveServerUrl $zenoLiveServerUrl -> ${remote.zenoLiveServerUrl}")
        }

        if (remote.zenoLiveConferenceId != null && remote.zenoLiveConferenceId != zenoLiveConferenceId) {
            hasUpdatedData = true
            zenoLiveConferenceId = remote.zenoLiveConferenceId
            Log.d(Channel.TAG, "update zenoLiveConferenceId $zenoLiveConferenceId -> ${remote.zenoLiveConferenceId}")
        }

        if (remote.enableContentRating != null && remote.enableContentRating != enableContentRating) {
            hasUpdatedData = true
            enableContentRating = remote.enableContentRating
            Log.d(TAG, "update enableContentRating $enableContentRating -> ${remote.enableContentRating}")
        }

        if (remote.chatTopic != null && remote.chatTopic != chatTopic) {
            hasUpdatedData = true
            chatTopic = remote.chatTopic
            Log.d(TAG, "update chatTopic $chatTopic -> ${remote.chatTopic}")
        }

        if (remote.downloadsDisabled != null && remote.downloadsDisabled != downloadsDisabled) {
            hasUpdatedData = true
            downloadsDisabled = remote.downloadsDisabled
            Log.d(TAG, "update downloadsDisabled " + downloadsDisabled + " -> " + remote.downloadsDisabled)
        }

        return hasUpdatedData
    }

    /**
     * A station with no stored content type is treated as AUDIO. Otherwise the result is whatever
     * fromValue gives for the string, which the nullable return type allows to be null.
     */
    fun getContentTypeEnum(): ContentTypeEnum? {
        return if (contentType == null) {
            ContentTypeEnum.AUDIO
        } else {
            return ContentTypeEnum.fromValue(contentType)
        }
    }

    /**
     * True only for a non-null type other than AUDIO. A string that maps to null therefore does
     * not count as video.
     */
    fun hasVideoContentType(): Boolean {
        val currentContentType = getContentTypeEnum()
        return currentContentType != null && currentContentType != ContentTypeEnum.AUDIO
    }

    /**
     * Anything other than VIDEO counts as audio, including a null result from getContentTypeEnum.
     * A station with no content type is audio and not video.
     */
    fun hasAudioContentType(): Boolean {
        return getContentTypeEnum() != ContentTypeEnum.VIDEO
    }

    /**
     * Marks the record as deleted by setting the flag and leaves the object in place.
     */
    fun delete() {
        deleted = true
    }

    /**
     * Exposes isPremiumStation() as a property under a separate JVM getter name. Its default
     * getter name would clash with the function of the same name.
     */
    @get:JvmName("isPremiumStationOf") val isPremiumStation get() = isPremiumStation()
    /**
     * Premium only when the first live stream has premiumContent set to true. A null list, an
     * empty list, a null first item or a null flag all give false.
     */
    fun isPremiumStation(): Boolean {
        return liveStreams?.let { streams ->
            if (streams.size > 0 && streams.first()?.premiumContent == true) {
                true
            } else {
                false
            }
        } ?: false
    }
}
