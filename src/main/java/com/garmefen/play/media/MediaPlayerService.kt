/*
 * Runs as an Android service that owns at most one StreamPlayer at a time and drives it from
 * actions published by PlayerManager. onCreate sets up a media session and the notification
 * manager, then waits on Initializer's subject: true subscribes to stream actions and stream
 * events on the main thread, false stops the service. Each action creates, resumes, pauses, stops
 * or seeks the current player, and a new player is picked by stream type once audio focus is
 * granted. handleAction and handleEvent are both @Synchronized on the service, so an action and an
 * error event never run at the same time.
 */
package com.garmefen.play.media

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log

import androidx.media.session.MediaButtonReceiver

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.Initializer
import com.garmefen.play.media.StreamAction.Action.PAUSE
import com.garmefen.play.media.StreamAction.Action.PLAY
import com.garmefen.play.media.StreamAction.Action.SEEK
import com.garmefen.play.media.StreamAction.Action.STOP
import com.garmefen.play.media.players.AudioPlayer
import com.garmefen.play.media.players.DailyMotionPlayer
import com.garmefen.play.media.players.StreamPlayer
import com.garmefen.play.media.players.VideoPlayer
import com.garmefen.play.media.players.YoutubePlayer
import com.garmefen.play.model.Stream

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.runOnUiThread

class MediaPlayerService : Service() {
    private val TAG = MediaPlayerService::class.java.simpleName
    /**
     * Created in onCreate and left public; onStartCommand routes media button intents into it.
     */
    var mSession: MediaSessionCompat? = null
    private var player: StreamPlayer? = null
    private var audioManager: AudioManager? = null
    /**
     * Set only when a transient focus loss pauses a playing player, and cleared on the next focus
     * gain. A permanent loss never sets it.
     */
    private var autoResume = false
    /**
     * This and the two subscriptions below are disposed and nulled in onDestroy.
     */
    var streamActionSubscription: Disposable? = null
    var streamEventsSubscription: Disposable? = null
    var initSubscription: Disposable? = null

    /**
     * Hands bound clients the enclosing service instance, so they call its methods directly.
     * onBind returns a new binder on each call.
     */
    inner class LocalBinder(): Binder() {
        fun getService(): MediaPlayerService {
            return this@MediaPlayerService
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return LocalBinder()
    }

    /**
     * A null intent reaches this method when the system restarts the sticky service, and it is
     * skipped. Any other intent is passed to the session's media button handling.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand $this")
        if (intent != null) {
            Log.d(TAG, "handleIntent")
            MediaButtonReceiver.handleIntent(mSession, intent)
        }

        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()

        Log.d(TAG, "onCreate")
        mSession = MediaSessionCompat(this, "MusicService")
        mSession?.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mSession?.setActive(true)
        MediaPlayerNotificationManager.init(this)

        // An emission of true wires up playback. An emission of false ends the service before any
        // player can exist.
        initSubscription = Initializer.instance(applicationContext).initializeSubject

            .subscribe {
                if (it)
                {
                    Log.d(TAG, "initialized of app was successful")
                    initExoPlayer()
                }
                else
                {
                    Log.d(TAG, "initialized of app failed")
                    stopSelf()
                }
            }
    }

    /**
     * Subscriptions are disposed before the player is stopped and cleaned, so no further action
     * can start a new player during teardown. Any throwable is caught and logged without its
     * details.
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        try {
            super.onDestroy()
            initSubscription?.dispose()
            initSubscription = null
            streamActionSubscription?.dispose()
            streamActionSubscription = null
            streamEventsSubscription?.dispose()
            streamEventsSubscription = null
            mSession?.release()
            player?.stop()
            player?.clean()
            audioManager?.abandonAudioFocus(afChangeListener)
            audioManager = null
        }
        catch (throwable: Throwable)
        {
            Log.e(TAG, "onDestroy")
        }
    }

    private fun initExoPlayer() {
        // audioManager is assigned here, before the action subscription. getPlayer and play
        // dereference it with !!, so they rely on initialization having succeeded.
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        streamActionSubscription = PlayerManager.instance.streamActionsSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleAction(it)
            }
        streamEventsSubscription = PlayerManager.instance.subscribeToStreamEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleEvent(it)
            }
    }

    /**
     * An ERROR event whose stream id matches the current player drops that player. The next PLAY
     * then finds player null and builds a fresh one through start. Events for other streams, or
     * events with a null stream or id, are ignored.
     */
    @Synchronized
    private fun handleEvent(event: StreamEvent) {
        if (player != null && event.state == StreamEvent.State.ERROR && event.stream?.id != null && event.stream?.id == player!!.getStream().id) {
            player?.clean()
            player = null
        }
    }

    /**
     * Cleans up any previous player, publishes a NONE entry for the new stream, and then builds
     * its player. If getPlayer returns null because there is no url or focus was denied, a NONE
     * entry with a null stream is published. The logo is fetched as a bitmap on the UI thread, and
     * the session's metadata is replaced with album art only once the bitmap is ready.
     */
    private fun start(stream: StreamInfo) {
        player?.clean()
        player = null
        PlayerManager.instance.updateEntry(StreamEvent(stream, StreamEvent.State.NONE, 0L))
        player = getPlayer(stream)
        if (player == null) {
            PlayerManager.instance.updateEntry(StreamEvent(null, StreamEvent.State.NONE, 0L))
        }
        if (stream.logo != null) {
            runOnUiThread {
                GlideManager.getGlideAsBitmap(this@runOnUiThread, stream.logo!!)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            mSession?.setMetadata(MediaMetadataCompat.Builder()
                                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource).build())
                        }
                    })
            }
        }
    }

    @Synchronized
    private fun handleAction(action: StreamAction) {
        Log.d(TAG, "handleAction ${action.action}")
        // PLAY has three paths. With no player, it starts the given stream. With the same stream
        // id, it resumes, or rebuilds the player if it is stopped. With a different id, it pauses
        // if playing, gives up focus and starts the new stream. For example, playing stream 5
        // while stream 3 is current takes the last path. PLAY with a null stream and no player
        // fails at the !!.
        when(action.action) {
            PLAY -> {
                if (player == null) {
                    Log.d(TAG, "createPlayer")
                    start(action.stream!!)
                }
                else if (action.stream != null && player!!.getStream().id == action.stream!!.id) {
                    if (player!!.isStopped) {
                        start(action.stream!!)
                    }
                    else {
                        Log.d(TAG, "resume")
                        play()
                    }
                }
                else {
                    Log.d(TAG, "stop and create")
                    // Checks PlayerManager's playing state rather than asking the player directly.
                    if (PlayerManager.instance.isPlaying()) {
                        player!!.pause()
                    }
                    // Focus is given up here, but getPlayer requests it again for the new stream.
                    if (player !is YoutubePlayer && player !is DailyMotionPlayer) {
                        audioManager?.abandonAudioFocus(afChangeListener)
                    }
                    start(action.stream!!)
                }
            }
            PAUSE -> {
                // A PAUSE with no stream pauses whatever is current. A PAUSE for another stream id
                // is ignored.
                if (player != null && (action.stream == null || action.stream!!.id == player!!.getStream().id)) {
                    Log.d(TAG, "pause")
                    player!!.pause()
                    if (player !is YoutubePlayer && player !is DailyMotionPlayer) {
                        audioManager?.abandonAudioFocus(afChangeListener)
                    }
                }
            }
            STOP -> {
                if (player != null) {
                    Log.d(TAG, "stop")
                    // The player is kept after stop. A later PLAY for the same id sees isStopped
                    // and rebuilds it.
                    player!!.stop()
                }
            }
            SEEK -> {
                if (player != null) {
                    Log.d(TAG, "seek - value: ${action.value}")
                    // SEEK actions must carry a value, or the !! throws.
                    player!!.seekToPosition(action.value!!)
                }
            }
            else -> {
            }
        }
    }

    private fun play() {
        // YoutubePlayer and DailyMotionPlayer skip the focus request and count as granted. Other
        // players play only when the audio manager grants focus, and a denial is just logged.
        val result = if (player !is YoutubePlayer && player !is DailyMotionPlayer) audioManager!!.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) else AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "got audioFocus")
            player!!.play()
        }
        else {
            Log.d(TAG, "play: result=$result")
        }
    }

    /**
     * Focus changes are ignored for YoutubePlayer and DailyMotionPlayer, and for any value not
     * handled below, such as a duckable transient loss.
     */
    internal var afChangeListener: AudioManager.OnAudioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            Log.d(TAG, "onAudioFocusChange $focusChange")
            if (player != null) {
                if (player is YoutubePlayer || player is DailyMotionPlayer)
                {
                    return
                }
                // A transient loss pauses playback and marks it for automatic resume when focus
                // comes back.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (player != null && player!!.isPlaying) {
                        Log.d(TAG, "pause because of audio focus loss transient")
                        autoResume = true
                        player!!.pause()
                    }
                }
                else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    // On gain, playback resumes only if a transient loss paused it. A player the
                    // user paused stays paused.
                    if (autoResume) {
                        autoResume = false
                        if (player != null) {
                            player!!.play()
                        }
                    }
                }
                else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (player != null && player!!.isPlaying) {
                        Log.d(TAG, "pause because of audio focus loss")
                        player!!.pause()
                    }
                    audioManager!!.abandonAudioFocus(this)
                }
            }
        }
    }

    /**
     * Needs a non-null url, then requests focus for every stream type, including the web players.
     * Type names are compared lowercased. For example, type "MP4" becomes "mp4" and gets a
     * VideoPlayer, while a null or unrecognized type falls back to AudioPlayer.
     */
    private fun getPlayer(stream: StreamInfo?): StreamPlayer? {
        return if (stream?.url != null) {
            val result = audioManager!!.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (stream.type == null) {
                    Log.d(TAG, "getPlayer: AudioPlayer")
                    AudioPlayer(stream, applicationContext)
                }
                else if (Stream.TypeEnum.MP4.toString()
                        .lowercase() == stream.type?.lowercase() ||
                    Stream.TypeEnum.MPG.toString()
                        .lowercase() == stream.type?.lowercase()
                ) {
                    Log.d(TAG, "getPlayer: VideoPlayer")
                    VideoPlayer(stream, applicationContext)
                }
                else if (Stream.TypeEnum.OPUS.toString()
                        .lowercase() == stream.type ||
                    Stream.TypeEnum.VORBIS.toString()
                        .lowercase() == stream.type?.lowercase()
                ) {
                    Log.d(TAG, "getPlayer: AudioPlayer")
                    AudioPlayer(stream, applicationContext)
                }
                else if (Stream.TypeEnum.YOUTUBE.toString()
                        .lowercase() == stream.type?.lowercase()
                ) {
                    Log.d(TAG, "getPlayer: YoutubePlayer ${stream.url}")
                    YoutubePlayer(stream, applicationContext)
                }
                else if (Stream.TypeEnum.DAILYMOTION.toString()
                        .lowercase() == stream.type?.lowercase()
                ) {
                    Log.d(TAG, "getPlayer: DailyMotionPlayer")
                    DailyMotionPlayer(stream, applicationContext)
                }
                else {
                    Log.d(TAG, "getPlayer: AudioPlayer")
                    AudioPlayer(stream, applicationContext)
                }
            }
            else {
                Log.d(TAG, "getPlayer: result=$result")
                // Focus was denied, so no player is created and start publishes a NONE entry with
                // a null stream.
                return null
            }
        }
        else {
            Log.e(TAG, "Cannot get player, entry or url are null")
            null
        }
    }
}
