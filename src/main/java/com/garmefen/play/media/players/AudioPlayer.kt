/*
 * Builds a SimpleExoStreamPlayer for an audio stream and creates its ExoPlayer at once, inheriting
 * all playback, preparation and metadata handling.
 */
package com.garmefen.play.media.players

import android.content.Context

import com.google.android.exoplayer2.Player
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.icyokhttp.PlayerCallback

class AudioPlayer(stream: StreamInfo, context: Context) : SimpleExoStreamPlayer(stream, context), Player.EventListener, PlayerCallback {
    init {
        initPlayer(context)
    }
}
