/*
 * Holds a track title; as a data class it is compared by value.
 */
package com.garmefen.play.media

data class TrackData(val title: String)
