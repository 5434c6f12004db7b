/*
 * Pairs a stream with the track data reported for it, compared by value.
 */
package com.garmefen.play.media

data class TrackDataEvent(val stream: StreamInfo, val trackData: TrackData)
