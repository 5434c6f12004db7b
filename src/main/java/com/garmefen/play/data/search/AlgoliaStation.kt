/*
 * Serializable station search hit that maps the snake_case JSON keys onto properties and exposes
 * its objectID through Indexable.
 */
package com.garmefen.play.data.search

import com.algolia.search.model.ObjectID
import com.algolia.search.model.indexing.Indexable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AlgoliaStation(
    @SerialName(value = "station_name")
    val name: String,
    @SerialName(value = "audio_video")
    val audioVideo: String? = null,
    val country: String,
    val city: String,
    override val objectID: ObjectID,
) : Indexable {

    /**
     * The URL is computed from objectID on every read and has no backing field, so it is not
     * serialized.
     */
    val logo: String
        get() = "https://proxy.radio-app.example/content/stations/$objectID/image/"
}
