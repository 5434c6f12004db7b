/*
 * Plays a StreamInfo through ExoPlayer, choosing an HLS or progressive source, fetching an access
 * token first when needed, and reporting prepare, start, pause, end and error to the StreamPlayer
 * base. initPlayer has to run before the control methods, which all act on exoPlayer; it only
 * creates the player and sets playWhenReady, and preparePlayer is reached through the idle branch
 * of onPlayerStateChanged or a retry in onPlayerError. The last reported playback state is cached
 * so play can rewind an ended stream, while isStopped and isFirstTry from the base class gate the
 * callbacks and the single retry.
 */
package com.garmefen.play.media.players

import android.content.Context
import android.media.AudioTrack
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.garmefen.play.data.RetrofitUtils
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.TrackData
import com.garmefen.play.media.TrackDataEvent
import com.garmefen.play.media.icyokhttp.OkHttpDataSourceFactory
import com.garmefen.play.media.icyokhttp.PlayerCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

open class SimpleExoStreamPlayer(stream: StreamInfo, context: Context) : StreamPlayer(stream, context), Player.EventListener, PlayerCallback {

    var exoPlayer: SimpleExoPlayer? = null

    /**
     * Last state passed to onPlayerStateChanged, read by play to detect a finished stream; it
     * stops updating once isStopped is set.
     */
    private var playbackState: Int = Player.STATE_IDLE

    /**
     * Subscription of the token request started in preparePlayer, kept so clean can dispose it.
     */
    private var fetchTokenDisposable: Disposable? = null


    fun initPlayer(context: Context) {
        Log.d(TAG, "initPlayer")

        val bandwidthMeter = DefaultBandwidthMeter()
        var videoTrackFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(videoTrackFactory)

        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
        exoPlayer?.addListener(this)
        // Playback begins as soon as a source is ready; no source is prepared here.
        exoPlayer?.playWhenReady = true
    }

    @Synchronized
    override fun play() {
        Log.d(TAG, "play $isStopped $isFirstTry")
        super.play()
        // An ended player stays at its end position, so it is rewound to 0 before playback
        // resumes.
        if (playbackState == Player.STATE_ENDED) {
            exoPlayer?.seekTo(0)
        }
        exoPlayer?.playWhenReady = true
    }

    @Synchronized
    override fun pause() {
        Log.d(TAG, "pause $isStopped $isFirstTry")
        super.pause()
        exoPlayer?.playWhenReady = false
    }

    override fun stop() {
        Log.d(TAG, "stop $isStopped $isFirstTry")
        super.stop()
        exoPlayer?.playWhenReady = false
        exoPlayer?.stop()
        onPlayEnd()
    }

    @Synchronized
    override fun seekToPosition(positionSeconds: Long) {
        Log.d(TAG, "seekToPosition $positionSeconds")
        // Seconds are converted to ExoPlayer milliseconds, e.g. 42 becomes 42000.
        exoPlayer?.seekTo(positionSeconds * 1000)
    }

    override fun clean() {
        Log.d(TAG, "pause $isStopped $isFirstTry")
        super.clean()
        exoPlayer?.stop()
        exoPlayer?.release()
        // Disposing drops a token request still in flight, whose callback would otherwise call
        // prepare on the released player.
        fetchTokenDisposable?.dispose()
    }


    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onSeekProcessed() {
        Log.d(TAG, "onSeekProcessed")
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

    }

    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onPlayerError(error: ExoPlaybackException?) {
        Log.d(TAG, "onPlayerError $error $isStopped $isFirstTry")
        error?.printStackTrace()
        // A non-live stream gets one retry by preparing again; a live stream or a second failure
        // marks the player stopped and reports an error, after which state callbacks are ignored.
        if (!stream.live && isFirstTry) {
            isFirstTry = false
            preparePlayer()
        } else {
            isStopped = true
            onPlayError()
        }
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {

    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.d(TAG, "onPlayerStateChanged $playWhenReady $playbackState")
        if (isStopped) return
        this.playbackState = playbackState
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                // READY is reported again after buffering or a seek, so start is signalled only
                // when the manager does not already count as playing.
                if (!PlayerManager.getInstance().isPlaying) {
                    onPlayStart()
                }
            } else {
                onPlayPause()
            }
        } else {
            if (playbackState == Player.STATE_ENDED) {
                if (stream.live) {
                    onPlayError()
                } else {
                    // An ended non-live stream counts as complete only within 10 seconds of its
                    // duration: with duration 600, ending at 585 gives 595 < 600 and reports an
                    // error, while ending at 592 reports the end.
                    if (lastPosition + 10 < stream.duration) {
                        onPlayError()
                    } else {
                        onPlayEnd()
                    }
                }
            } else if (playbackState == Player.STATE_IDLE && playWhenReady) {
                // idle while playback is wanted: prepare the stream again
                Log.d(TAG, "need stream reinitialization (initial play or resume live)")
                preparePlayer()
            }
        }
    }

    override fun playerPCMFeedBuffer(isPlaying: Boolean, audioBufferSizeMs: Int, audioBufferCapacityMs: Int) {

    }

    override fun playerStarted() {

    }

    override fun playerAudioTrackCreated(audioTrack: AudioTrack?) {

    }

    override fun playerException(t: Throwable?) {

    }

    override fun playerStopped(perf: Int) {

    }

    override fun playerMetadata(key: String?, value: String?) {
        Log.d(TAG, "playerMedatada $key $value")
        // Only non-empty StreamTitle values become track data; TextUtils.isEmpty is true for null,
        // so value is non-null when it reaches the !!.
        if (key == "StreamTitle" && !TextUtils.isEmpty(value)) {
            Log.d(TAG, "update metadata")
            PlayerManager.getInstance().updateTrackData(TrackDataEvent(stream, TrackData(value!!)))
        }
    }

    override fun getLastPosition(): Long {
        // ExoPlayer's position in milliseconds is divided into whole seconds, e.g. 125900 gives
        // 125.
        return exoPlayer?.currentPosition!! / 1000
    }


    open fun preparePlayer() {
        onPlayPrepare()
        val uri = Uri.parse(url)
        // HttpUrl.parse returns null for anything that is not an http or https URL, and such a URI
        // is read as a local file.
        if (HttpUrl.parse(uri.toString()) == null) {// not an http url: local file
            finishPrepare(buildMediaSource(uri, FileDataSourceFactory()))
        } else {
            if (needsAuth()) { //need fetch token
                Log.d(TAG, "get stream token")
                // The token is fetched on the io scheduler and delivered on the main thread;
                // Uri.EMPTY means keep the original URI, any other value replaces it, and a
                // failure reports an error.
                fetchTokenDisposable = tokenObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { tokenUri -> if (tokenUri == Uri.EMPTY) finishPrepare(buildMediaSource(uri)) else finishPrepare(buildMediaSource(tokenUri)) },
                                { e ->
                                    e.printStackTrace()
                                    onPlayError()
                                }
                        )
            } else {
                finishPrepare(buildMediaSource(uri))
            }
        }
    }

    private fun finishPrepare(mediaSource: MediaSource) {
        exoPlayer?.prepare(mediaSource)
        if (!stream.live) {
            // Progress is multiplied by 1000 into milliseconds, so progress 90 resumes at 90000; a
            // progress of 0 starts from the beginning without a seek.
            val lastPosition = stream.progress * 1000
            Log.d(TAG, "lastPosition=$lastPosition")
            if (lastPosition != 0L) {
                Log.d(TAG, "seek")
                exoPlayer?.seekTo(lastPosition)
            }
        }
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // A new OkHttp client is built for each source, and this class is handed over as the
        // PlayerCallback, whose playerMetadata turns stream titles into track data.
        val client = OkHttpClient.Builder().build()
        return buildMediaSource(uri, OkHttpDataSourceFactory(client, RetrofitUtils.getInstance().userAgent, null, this))
    }

    private fun buildMediaSource(uri: Uri, dataSourceFactory: DataSource.Factory): MediaSource {
        val mediaSource: MediaSource

        // A null host, as for local file URIs, skips isHLSFileType, whose host!! would throw on
        // it.
        if (uri.host != null && isHLSFileType(uri)) {
            mediaSource = HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri)
        } else {
            // Constant bitrate seeking lets progressive streams without a seek index, such as many
            // MP3 files, still seek by estimating byte offsets.
            val extractorsFactory = DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)
            mediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(uri)
        }
        return mediaSource
    }

    private fun isHLSFileType(uri: Uri): Boolean {
        // && binds tighter than ||, so any path ending in .m3u8 counts as HLS and URIs on the
        // listed host count unless the path ends in .mp3: /live/a.m3u8 on any host is HLS, /x.mp3
        // on the listed host is not.
        return uri.host!!.contains("open.live.bbc.co.uk") && !uri.path!!.endsWith(".mp3") || uri.path!!.endsWith(".m3u8")
    }

}
