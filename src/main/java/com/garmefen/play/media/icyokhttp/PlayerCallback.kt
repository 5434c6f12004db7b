package com.garmefen.play.media.icyokhttp

import android.media.AudioTrack

/**
 * What a stream player hears from its stream; playerMetadata gets each ICY metadata pair, e.g.
 * ("StreamTitle", "Artist - Song").
 */
interface PlayerCallback {
    fun playerStarted()

    fun playerPCMFeedBuffer(isPlaying: Boolean, audioBufferSizeMs: Int, audioBufferCapacityMs: Int)

    fun playerStopped(perf: Int)

    fun playerException(t: Throwable?)

    fun playerMetadata(key: String?, value: String?)

    fun playerAudioTrackCreated(audioTrack: AudioTrack?)
}
