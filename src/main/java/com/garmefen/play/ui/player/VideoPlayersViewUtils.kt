/*
 * Process-wide singleton holding nullable references to the Dailymotion, ExoPlayer and YouTube
 * player views, so that any code can reach whichever player is attached.
 */
package com.garmefen.play.ui.player

import com.dailymotion.android.player.sdk.PlayerWebView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment

class VideoPlayersViewUtils private constructor(){
    companion object {
        val instance: VideoPlayersViewUtils = VideoPlayersViewUtils()
        /**
         * Gives Java callers a named accessor that returns the same object as instance.
         */
        @JvmName("instanceOf") fun getInstance() = instance
    }

    var dmPlayer: PlayerWebView? = null

    var exoPlayerView: PlayerView? = null

    var youTubePlayer: YouTubePlayer? = null
    var youtubeFragment: YouTubePlayerSupportFragment? = null

}
