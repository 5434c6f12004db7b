/*
 * Base playback state and event reporting for one stream, which subclasses drive through the
 * protected onPlay* hooks, each of which posts a StreamEvent to PlayerManager. A main-looper
 * handler sends the position every 500 ms from a start until a pause, end or error. playStartTime
 * is set on the first start after a reset, and listening time attached to events is measured from
 * it. Construction subscribes to the full-screen bus, and pause or end dispose that subscription.
 * getTokenObservable fetches a stream token and, for query tokens, adds it to the playback URL.
 */
package com.garmefen.play.media.players

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log

import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.ProgressEvent
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.player.busevents.FullScreenStatusBus

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.model.StreamToken

import java.net.URI
import java.net.URL
import java.net.URLDecoder

open class StreamPlayer(val stream: StreamInfo, val context: Context) {
    var isFullScreen: Boolean = false
    var isPaused = false
    var isStopped = false

    /**
     * Uses the runtime subclass name plus the stream id, so log lines from different players and
     * streams can be told apart.
     */
    val TAG = "${this::class.java.simpleName}-${stream.id}"

    private var authSubscription: Disposable? = null
    private var fullScreenStatusSubscription: Disposable? = null

    /**
     * -1 means no listening span is being timed; onPlayStart sets it, and pause, end and error
     * reset it to -1.
     */
    private var playStartTime = -1L

    open fun needsAuth() = stream.needsAuth

    open fun seekToPosition(value: Long) {}
    /**
     * play() sets it and pause() clears it; VideoPlayer uses false to choose an HLS source when
     * preparing again.
     */
    var isFirstTry = true
    open fun pause() {
        isFirstTry = false
        isPaused = true
    }

    open fun play() {
        isFirstTry = true
        isStopped = false
    }

    open fun stop() {
        isStopped = true
    }

    /**
     * These JvmName annotations give the properties Java names that do not clash with the
     * same-named getter methods declared here.
     */
    @get:JvmName("isPlayingOf") val isPlaying get() = isPlaying()
    @JvmName("streamOf") fun getStream() = stream
    @get:JvmName("lastPositionOf") val lastPosition get() = getLastPosition()
    @get:JvmName("urlOf") protected val url get() = getUrl()
    @get:JvmName("tokenObservableOf") val tokenObservable get() = getTokenObservable()
    /**
     * Only a stop or an error changes this, so a paused player still counts as playing.
     */
    fun isPlaying() = !isStopped

    companion object {
        const val WHAT_PROGRESS = 1
    }

    // Reports the playback position every 500 ms while playing
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Each progress message schedules the next one, so a single sendEmptyMessage keeps the
        // loop running until removeMessages clears the queue.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == WHAT_PROGRESS) {
                val position = getLastPosition()
                PlayerManager.instance.updateProgress(ProgressEvent(stream, position))
                sendEmptyMessageDelayed(WHAT_PROGRESS, 500L)
            }
        }
    }

    /**
     * Live streams always play from the remote URL; other streams use the local download path when
     * DownloadManager returns one, else the remote URL.
     */
    protected fun getUrl(): String {
        return if (stream.live) {
            getEncodedUrl(stream.url)
        } else {
            DownloadManager.instance.streamDownloadPath(stream) ?: getEncodedUrl(stream.url)
        }
    }

    /**
     * Counts a URL as encoded when decoding changes it, e.g. "a%20b" becomes "a b"; a literal '+'
     * also decodes to a space, so such URLs count too. Malformed escapes throw, and getEncodedUrl
     * catches that.
     */
    private fun isEncoded(url: String): Boolean {
        @Suppress("DEPRECATION")
        val decoded: String = URLDecoder.decode(url, "UTF-8")
        return decoded != url
    }

    private fun getEncodedUrl(originalUrl: String): String {
        try {
            if (isEncoded(originalUrl)) {
                return originalUrl
            }
            val url = URL(originalUrl)
            val uri = URI(
                url.protocol,
                url.userInfo, url.host, url.port, url.path, url.query, url.ref
            )
            return uri.toURL().toString()
        } catch (e: Exception) {
            return originalUrl
        }
    }

    open fun onFullScreenStatusUpdated() {

    }

    /**
     * Reports the listening time and position reached, stops the progress loop and marks the
     * player stopped.
     */
    @Synchronized
    protected fun onPlayError() {
        Log.d(TAG, "onPlayError")
        PlayerManager.instance.updateEntry(
            StreamEvent(
                stream,
                StreamEvent.State.ERROR,
                getListeningTime(),
                getLastPosition()
            )
        )
        handler.removeMessages(WHAT_PROGRESS)
        playStartTime = -1L
        isStopped = true
    }


    @Synchronized
    protected fun onPlayPrepare() {
        Log.d(TAG, "onPlayPrepare")
        PlayerManager.instance.updateEntry(
            StreamEvent(
                stream,
                StreamEvent.State.PREPARING,
                0
            )
        )
    }

    /**
     * An existing playStartTime is kept, so a repeated start without a pause, end or error does
     * not restart the listening span; the first progress report is sent at once.
     */
    @Synchronized
    protected fun onPlayStart() {
        Log.d(TAG, "onPlayStart")

        if (playStartTime < 0) {
            playStartTime = SystemClock.elapsedRealtime()
        }
        PlayerManager.instance.updateEntry(
            StreamEvent(
                stream,
                StreamEvent.State.STARTED,
                0
            )
        )
        handler.sendEmptyMessage(WHAT_PROGRESS)

        isStopped = false
        isPaused = false


    }

    /**
     * Reports the span since the last start, then resets the timer so the next start begins a new
     * span.
     */
    @Synchronized
    protected fun onPlayPause() {
        Log.d(TAG, "onPlayPause")
        PlayerManager.instance.updateEntry(
            StreamEvent(
                stream,
                StreamEvent.State.PAUSED,
                getListeningTime(),
                getLastPosition()
            )
        )
        handler.removeMessages(WHAT_PROGRESS)

        playStartTime = -1L
        isPaused = true

        fullScreenStatusSubscription?.dispose()
    }

    open fun getLastPosition(): Long {
        return 0
    }

    /**
     * E.g. a start at 10000 ms and a pause at 25000 ms give 15000. When no span is timed it
     * returns 0; a negative result is reported to statistics but still returned.
     */
    fun getListeningTime(): Long {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val elapsed = if (playStartTime > 0) {
            elapsedRealtime - playStartTime
        } else 0L
        if (elapsed < 0) {
            StatisticsManager.instance.trackExtraErrorPlayerEvent(
                "elapsedTime=$elapsedRealtime;playerStartTime=${playStartTime}",
                StreamEvent(stream, StreamEvent.State.ERROR, elapsed)
            )
        }
        return elapsed
    }

    /**
     * Reports stream.duration as the final position, not the player's last position.
     */
    @Synchronized
    protected fun onPlayEnd() {
        Log.d(TAG, "onPlayEnd")
        PlayerManager.instance.updateEntry(
            StreamEvent(
                stream,
                StreamEvent.State.STOPPED,
                getListeningTime(),
                stream.duration
            )
        )
        handler.removeMessages(WHAT_PROGRESS)
        playStartTime = -1L
        fullScreenStatusSubscription?.dispose()
    }

    /**
     * Runs at construction, so every player follows full-screen changes until a pause or end
     * disposes the subscription.
     */
    init {
        this.fullScreenStatusSubscription = FullScreenStatusBus.instance.observe().subscribe(
            {
                this.isFullScreen = it
                onFullScreenStatusUpdated()
            },
            { it.printStackTrace() }
        )
    }

    /**
     * Each subscription disposes the previous token request. A QUERY token adds name=value to
     * getUrl(), and any other token type emits Uri.EMPTY.
     */
    fun getTokenObservable(): Single<Uri> {
        return Single.create { emitter ->
            authSubscription?.dispose()
            authSubscription =
                ProfileManager.instance.authApi.service?.getStreamToken(stream.id)?.subscribeOn(
                    Schedulers.io()
                )?.observeOn(Schedulers.newThread())?.subscribe(
                    { streamToken ->
                        if (streamToken == null) {
                            onPlayError()
                        } else if (streamToken.type == StreamToken.TypeEnum.QUERY) {
                            val uri = Uri.parse(getUrl())
                                .buildUpon()
                                .appendQueryParameter(streamToken.name, streamToken.value)
                                .build()
                            emitter.onSuccess(uri)
                        } else {
                            emitter.onSuccess(Uri.EMPTY)
                        }
                    },
                    {
                        it.printStackTrace()
                        emitter.onError(it)
                    }
                )
            // A null service makes the whole chain null, so the Single fails at once.
            if (authSubscription == null) {
                emitter.onError(Exception())
            }
        }
    }

    /**
     * Only stops the progress loop; it does not change the player's state or subscriptions.
     */
    open fun clean() {
        handler.removeMessages(WHAT_PROGRESS)
    }
}
