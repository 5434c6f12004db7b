package com.garmefen.play.data.search

import com.algolia.search.model.ObjectID
import com.algolia.search.model.indexing.Indexable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The description of a channel.
 *
 * @property name the channel name.
 * @property objectID the object ID.
 * @property logo the channel logo URL.
 * @property stationId the associated station ID.
 * @property audioVideo the audio-video code.
 * @property description the description.
 * @property image the URL of the channel image.
 */
@Serializable
data class AlgoliaChannel(
    @SerialName("title")
    val name: String,
    @SerialName("station_key")
    val stationId: String? = null,
    @SerialName("audio_video")
    val audioVideo: String? = null,
    val description: String? = null,
    val image: String? = null,
    override val objectID: ObjectID
) : Indexable {
    val logo :String? get() = if (image != null && !image.startsWith("http")) "http://$image" else image
}
