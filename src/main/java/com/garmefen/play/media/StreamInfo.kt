/*
 * Copies a stored Stream's fields into a flat object at construction, taking channel and station
 * ids and names out of nested objects, which become null when those objects are absent, and an
 * empty logo when none is set.
 */
package com.garmefen.play.media

import com.garmefen.play.data.realm.model.Stream

class StreamInfo(stream: Stream) {
    /**
     * The id, name and url use !!, so a Stream missing any of them throws NullPointerException
     * during construction.
     */
    var id: String = stream.id!!
    var name: String = stream.name!!
    var url: String = stream.url!!
    var urlAdFull: String? = stream.urlAdFull
    var live: Boolean = stream.live
    var logo: String = if (stream.logo == null) "" else stream.logo!!
    var needsAuth: Boolean = stream.needsAuth
    var duration: Long = stream.duration
    /**
     * Duration times stream.progress, truncated by toLong, so duration 200 and progress 0.25 give
     * 50; live streams always get 0.
     */
    var progress: Long = if (stream.live) 0 else (stream.duration * stream.progress).toLong()
    var channelId: String? = if (stream.channel == null) null else stream.channel!!.id
    var channelName: String? = if (stream.channel == null) null else stream.channel!!.name
    var stationID: String? = if (stream.station != null) stream.station!!.id else null
    var stationName: String? = if (stream.station != null) stream.station!!.name else null
    val type: String? = stream.type
    var premiumContent: Boolean = stream.premiumContent
    var isSeekable: Boolean = stream.isSeekable
    var shareLink: String? = if (stream.station != null) stream.station!!.shareLink else null
}
