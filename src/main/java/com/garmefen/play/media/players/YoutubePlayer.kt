/*
 * Plays a YouTube stream through the YouTube Android Player API behind the StreamPlayer interface.
 * Construction calls start(), which has the shared YouTube fragment from VideoPlayersViewUtils
 * initialize on the UI thread. When that succeeds, onInitializationSuccess keeps the player,
 * publishes it globally, registers this object as its listener and loads the stream. The player's
 * callbacks are then mapped onto the base class hooks onPlayStart, onPlayPause, onPlayEnd and
 * onPlayError. The isStopped flag decides whether play() resumes the current player or initializes
 * a new one, and cleanPlayer releases the player and clears both references.
 */
package com.garmefen.play.media.players

import android.content.Context
import android.util.Log
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.ui.player.VideoPlayersViewUtils
import com.garmefen.play.ui.player.busevents.FullScreenRequestBus

class YoutubePlayer(stream: StreamInfo, context: Context) : StreamPlayer(stream, context), YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {
    private var player: YouTubePlayer? = null

    init {
        start()
    }

    /**
     * Converts the millisecond progress to whole seconds by integer division, so 125400 ms gives
     * 125.
     */
    override fun getLastPosition(): Long {
        return getProgress() / 1000

    }

    @Synchronized
    fun getProgress(): Long {
        // Stays 0 when there is no player yet or when currentTimeMillis throws
        // IllegalStateException.
        var progress: Long = 0
        if (player != null) {
            try {
                progress = player!!.currentTimeMillis.toLong()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
        return progress
    }


    @Synchronized
    private fun start() {
        Log.d(TAG, "start")
        // If the fragment is null, nothing is initialized, but onPlayPrepare is still called
        // below.
        val youtubeFragment = VideoPlayersViewUtils.getInstance().youtubeFragment
        if (youtubeFragment != null) {
            val activity = youtubeFragment.getActivity()
            activity?.runOnUiThread {
                // The fragment is looked up again when the UI-thread block runs, so the block uses
                // whichever fragment is current then and does nothing if it has become null.
                val youtubeFragment = VideoPlayersViewUtils.getInstance().youtubeFragment
                youtubeFragment?.initialize(ApplicationsManager.INSTANCE.youtubeApiKey, this@YoutubePlayer)
            }
        }

        // show that the stream is under preparation
        onPlayPrepare()

    }

    @Synchronized
    override fun play() {
        Log.d(TAG, "play stopped=$isStopped")
        // After a stop, the player has to be initialized again through start(). isStopped is
        // cleared in every case, even when player is null and nothing happens.
        if (isStopped) {
            start()
        } else if (player != null) {
            player!!.play()
        }
        isStopped = false
    }

    @Synchronized
    override fun pause() {
        Log.d(TAG, "pause")
        // A pause that arrives before initialization has finished is ignored.
        if (player == null) {
            Log.d(TAG, "null player")
            return
        }

        player!!.pause()

    }

    @Synchronized
    override fun stop() {
        super.stop()
        Log.d(TAG, "stop")
        cleanPlayer()
    }


    @Synchronized
    override fun seekToPosition(positionSeconds: Long) {
        Log.d(TAG, "seekToPosition $positionSeconds")
        if (player != null) {
            // positionSeconds is multiplied by 1000 to get milliseconds; the Int conversion
            // happens before the multiply, so values above about 2.1 million seconds overflow.
            player!!.seekToMillis(positionSeconds.toInt() * 1000)
        }
    }

    @Synchronized
    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, youTubePlayer: YouTubePlayer, wasRestored: Boolean) {
        Log.d(TAG, "onInitializationSuccess " + isStopped)
            player = youTubePlayer

        // store the global YouTube player object for fullscreen requests
        VideoPlayersViewUtils.getInstance().youTubePlayer = player

        // Chromeless hides the controls; onFullScreenStatusUpdated switches to DEFAULT only in
        // fullscreen.
        player!!.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS)

        // Fullscreen changes made by the player are posted on FullScreenRequestBus.
        player!!.setOnFullscreenListener(object : YouTubePlayer.OnFullscreenListener {
            override fun onFullscreen(fullScreen: Boolean) {
                Log.d(TAG, "onFullscreen $fullScreen")
                FullScreenRequestBus.getInstance().post(fullScreen)
            }
        })
        player!!.setPlayerStateChangeListener(this)
        player!!.setPlaybackEventListener(this)
        player!!.setManageAudioFocus(true)
        // In this API, the argument of loadVideo is a YouTube video id, which here is taken from
        // stream.url.
        player!!.loadVideo(stream.url)


    }

    @Synchronized
    override fun onInitializationFailure(provider: YouTubePlayer.Provider, youTubeInitializationResult: YouTubeInitializationResult) {
        Log.d(TAG, "onInitializationFailure")
        Log.d(TAG, youTubeInitializationResult.name + " " + youTubeInitializationResult.toString())
        // player stays null, so later pause and seek calls do nothing.
        onPlayError()
    }

    override fun onLoading() {
        Log.d(TAG, "onLoading")
    }

    override fun onLoaded(videoId: String) {
        Log.d(TAG, "onLoaded $videoId")
    }

    override fun onAdStarted() {
        Log.d(TAG, "onAdStarted")
    }

    @Synchronized
    override fun onVideoStarted() {
        Log.d(TAG, "onVideoStarted")
    }

    @Synchronized
    override fun onVideoEnded() {
        Log.d(TAG, "onVideoEnded")
        onPlayEnd()
    }


    @Synchronized
    override fun onError(error: YouTubePlayer.ErrorReason) {
        Log.d(TAG, "onError $error")
        onPlayError()
        // The error is reported before the player is released.
        cleanPlayer()
    }

    @Synchronized
    override fun onPlaying() {
        Log.d(TAG, "onPlaying")
        onPlayStart()
    }

    @Synchronized
    override fun onPaused() {
        Log.d(TAG, "onPaused")
        // A pause while stopped is not reported, so onPlayPause is never called during a stop.
        if (!isStopped)
            onPlayPause()
    }

    @Synchronized
    override fun onStopped() {
        Log.d(TAG, "onStopped " + isStopped + " " + isFirstTry)
        // tear down only when stopped on purpose or past the first try
        if (isStopped || !isFirstTry) {
            isStopped = true
            stop()
            cleanPlayer()
        }

    }

    /**
     * This method has no lock of its own; all of its callers hold the instance lock. It also
     * clears the global reference, so fullscreen code does not keep a released player.
     */
    private fun cleanPlayer() {
        if (player != null) {
            player!!.release()
            player = null
        }
        VideoPlayersViewUtils.getInstance().youTubePlayer = null
    }


    override fun onBuffering(isBuffering: Boolean) {
        Log.d(TAG, "onBuffering $isBuffering")
    }

    override fun onSeekTo(newPositionMillis: Int) {
        Log.d(TAG, "onSeekTo $newPositionMillis")

    }

    override fun onFullScreenStatusUpdated() {
        // Fullscreen uses the DEFAULT style with visible controls, and the normal view uses
        // chromeless.
        if (player != null) {
            player!!.setFullscreen(isFullScreen)
            player!!.setPlayerStyle(if (isFullScreen) YouTubePlayer.PlayerStyle.DEFAULT else YouTubePlayer.PlayerStyle.CHROMELESS)
        }
    }


}
