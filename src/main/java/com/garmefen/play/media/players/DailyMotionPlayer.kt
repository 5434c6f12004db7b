/*
 * Drives the shared Dailymotion web player held by VideoPlayersViewUtils for one StreamInfo,
 * forwarding play, pause, stop and seek to it and turning its named events into StreamPlayer
 * lifecycle callbacks. The constructor hides the web player's own controls and registers this
 * class as its listener before loading the URL, so events from that load already reach
 * onEventReceived.
 */
package com.garmefen.play.media.players

import android.content.Context
import android.util.Log

import com.dailymotion.android.player.sdk.PlayerWebView
import com.dailymotion.android.player.sdk.events.PlayerEvent
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.ui.player.VideoPlayersViewUtils
import com.garmefen.play.ui.player.busevents.FullScreenRequestBus

class DailyMotionPlayer(stream: StreamInfo, context: Context) : StreamPlayer(stream, context), PlayerWebView.EventListener {

    override fun getLastPosition(): Long {
        // The player position is divided by 1000 into whole seconds, so 65400 becomes 65, and 0 is
        // returned while no web player exists.
        return if (VideoPlayersViewUtils.getInstance().dmPlayer != null) {
            VideoPlayersViewUtils.getInstance().dmPlayer?.position!! / 1000
        } else 0
    }

    init {
        VideoPlayersViewUtils.getInstance().dmPlayer?.showControls(false)
        VideoPlayersViewUtils.getInstance().dmPlayer?.setEventListener(this)

        preparePlayer()
    }

    private fun preparePlayer() {
        onPlayPrepare()
        VideoPlayersViewUtils.getInstance().dmPlayer?.load(stream.url)
    }

    override fun play() {
        super.play()
        VideoPlayersViewUtils.getInstance().dmPlayer?.play()
    }

    override fun pause() {
        super.pause()
        VideoPlayersViewUtils.getInstance().dmPlayer?.pause()
    }

    override fun stop() {
        super.stop()
        // The position is read before the clear below resets it.
        val lastPosition = getLastPosition()
        // An empty URL is loaded and the player paused to leave the shared view idle, then the
        // manager gets a STOPPED entry with the listening time and the position captured above.
        VideoPlayersViewUtils.getInstance().dmPlayer?.load("")
        VideoPlayersViewUtils.getInstance().dmPlayer?.pause()
        PlayerManager.getInstance()
                .updateEntry(StreamEvent(stream, StreamEvent.State.STOPPED, getListeningTime(),
                        lastPosition))
    }

    override fun seekToPosition(value: Long) {
        VideoPlayersViewUtils.getInstance().dmPlayer?.seek(value)
    }

    override fun onEventReceived(event: PlayerEvent) {
        // Events arriving after stop are dropped, so a late playing or pause event cannot restart
        // the lifecycle.
        if (isStopped) return
        // Frequent timeupdate events are skipped even for logging; a fullscreen toggle request
        // posts the opposite of the current fullscreen state on the bus.
        if (event.name != "timeupdate") {
            Log.d(TAG, "onEvent " + event + " " + event.name)
            when (event.name) {
                "playing" -> onPlayStart()
                "end" -> onPlayEnd()
                "pause" -> onPlayPause()
                "fullscreen_toggle_requested" -> FullScreenRequestBus.getInstance().post(!isFullScreen)
            }
        }
    }

    override fun onFullScreenStatusUpdated() {
        super.onFullScreenStatusUpdated()
        VideoPlayersViewUtils.getInstance().dmPlayer?.setFullscreenButton(isFullScreen)
    }
}
