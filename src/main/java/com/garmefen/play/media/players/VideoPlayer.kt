/*
 * Video player backed by ExoPlayer that builds the player at construction and attaches it to the
 * shared player view. preparePlayer loads the stream through an HTTP data source with 8-second
 * connect and read timeouts. Live streams, and any preparation after a pause, use an HLS source. A
 * recorded stream on its first try uses an extractor source and then resumes from its last
 * position.
 */
package com.garmefen.play.media.players

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.Player as ExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.garmefen.play.R
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.ui.player.VideoPlayersViewUtils

open class VideoPlayer(stream: StreamInfo, context: Context) :
    SimpleExoStreamPlayer(stream, context),
    ExoPlayer.EventListener {

    companion object {
        private const val DEFAULT_CONNECTION_TIMEOUT_MS = 8 * 1000
        private const val DEFAULT_READ_TIMEOUT_MS = 8 * 1000
        private const val ALLOW_CROSS_PROTOCOL_REDIRECTS = true
    }

    init {
        initPlayer(context)

        // post runs the assignment later on the view's queue; if there is no view, nothing is
        // attached.
        VideoPlayersViewUtils.instance.exoPlayerView?.post {
            VideoPlayersViewUtils.instance.exoPlayerView?.player = exoPlayer
        }
    }

    override fun preparePlayer() {
        // Called first, so the PREPARING event is sent before any loading starts.
        onPlayPrepare()
        // getUserAgent is applied twice, and the inner result serves as the application name for
        // the outer one.
        val userAgent = Util.getUserAgent(context, Util.getUserAgent(
            context, context.getString(R.string.cfg_application_name)
        ))
        val dataSourceFactory = createDataSourceFactory(context, userAgent)

        val mediaSource = if (stream.live || !isFirstTry) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getUrl()))
        } else {
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getUrl()))
        }

        exoPlayer!!.prepare(mediaSource)

        if (!stream.live) {
            val lastPosition = getLastPosition()
            // A position of 0 is treated as the start, so no seek is made.
            if (lastPosition != 0L) {
                exoPlayer!!.seekTo(lastPosition)
            }
        }
    }

    fun createDataSourceFactory(
        context: Context,
        userAgent: String
    ): DefaultDataSourceFactory {
        val httpDataSourceFactory = DefaultHttpDataSourceFactory(
            userAgent,
            null,
            DEFAULT_CONNECTION_TIMEOUT_MS,
            DEFAULT_READ_TIMEOUT_MS,
            ALLOW_CROSS_PROTOCOL_REDIRECTS
        )

        // Wrapping the HTTP factory in DefaultDataSourceFactory lets the same source read local
        // download paths and remote http URLs.
        return DefaultDataSourceFactory(
            context,
            null,
            httpDataSourceFactory
        )
    }

    override fun stop() {
        super.stop()
    }
}
