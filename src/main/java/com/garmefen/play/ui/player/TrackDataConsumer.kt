/*
 * Keeps only track metadata events whose stream id matches the fragment's stream. Each one is
 * stored, and updateMetadata is posted to the view's thread. With no view, the event is only
 * stored.
 */
package com.garmefen.play.ui.player

import com.garmefen.play.media.TrackDataEvent
import io.reactivex.functions.Consumer

internal class TrackDataConsumer(private val fragment: PlayerFragment) : Consumer<TrackDataEvent> {
    override fun accept(event: TrackDataEvent) {
        if (fragment.stream?.id.equals(event.stream.id)) {
            fragment.trackDataEvent = event
            fragment.view?.post {
                fragment.updateMetadata(event)
            }
        }
    }
}
