/*
 * Coordinates playback of a single current stream, either on the local player or on a Cast
 * receiver, and runs a sleep timer and wake-up alarms around it. Callers issue commands such as
 * onStreamSelected, pause, stop, seekTo, next and prev. In local mode these become StreamAction
 * items on streamActionsSubject for the player to carry out; with a Cast session they become
 * RemoteMediaClient calls. State comes back through updateEntry, which saves progress for non-live
 * streams, stores currentStream and currentState, and replays the latest StreamEvent to
 * subscribers. Cast session callbacks switch playbackLocation and move a playing stream between
 * phone and receiver, timing the listening with playStartTime.
 */
package com.garmefen.play.media

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.garmefen.play.Common
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.data.bus.ShowPlayerEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.services.alarm.AlarmReceiver
import com.garmefen.play.services.alarm.AlarmState
import com.garmefen.play.statistics.StatisticsManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject
import io.realm.Realm
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Callers reach the single shared object through the companion's instance, so every field below is
 * shared by the whole app.
 */
class PlayerManager : CastStateListener {

    /**
     * Created in initialize and bound to the main looper; it is used only to post setupCast.
     */
    private var mainHandler: Handler? = null
    /**
     * Becomes true as soon as setupCast is posted, so it can be true before the Cast listeners
     * exist.
     */
    var initialized = false

    /**
     * A PublishSubject keeps nothing for late subscribers, so the local player must already be
     * subscribed to receive PLAY, PAUSE, STOP and SEEK actions.
     */
    val streamActionsSubject = PublishSubject.create<StreamAction>()
    /**
     * Holds only the latest StreamEvent, so a new subscriber gets the current state at once and
     * then each later event.
     */
    private val streamEventsSubject = ReplaySubject.createWithSize<StreamEvent>(1)
    val progressEventsSubject = ReplaySubject.createWithSize<ProgressEvent>(1)

    /**
     * Receives an empty AlarmEvent after a one-shot alarm has played and been disabled.
     */
    var alarmEventsSubject = ReplaySubject.createWithSize<AlarmEvent>(1)
    var sleepTimerEventsSubject = ReplaySubject.createWithSize<SleepTimerEvent>(1)
    var trackDataEventSubject = ReplaySubject.createWithSize<TrackDataEvent>(1)

    /**
     * Written by updateEntry and internalPlay. Most commands check it and do nothing when it is
     * null.
     */
    var currentStream: StreamInfo? = null
    /**
     * isPlaying() is true only while this is STARTED.
     */
    var currentState = StreamEvent.State.NONE
    /**
     * onApplicationConnected sets CAST and onApplicationDisconnected sets LOCAL. Nothing in this
     * class sets CAR.
     */
    private var playbackLocation = PlaybackLocation.LOCAL
    var alarmState = AlarmState()

    /**
     * Kept so that starting a new sleep timer or cancelling one can dispose the running countdown.
     */
    private var sleepTimerSubscription: Disposable? = null


    fun initialize() {
        // setupCast is posted to the main looper because the Cast framework's shared CastContext
        // has to be obtained on the main thread.
        mainHandler = Handler(Looper.getMainLooper())
        mainHandler?.post {
            setupCast()
        }
        initialized = true
    }
    /**
     * Any Throwable here, for example when Cast is unavailable on the device, is only logged.
     * castSession then stays null and playback stays local.
     */
    private fun setupCast() {

        Log.d(TAG, "setup cast")
        try {
            val castContext = CastContext.getSharedInstance(Common.instance.context)
            // This must run before addSessionManagerListener; otherwise the listener field would
            // still be null when it is registered.
            setupCastListener()
            castContext
                    .sessionManager
                    .addSessionManagerListener(castSessionSessionManagerListener,
                            CastSession::class.java)

            // Maps the receiver's player state to a StreamEvent with position 0. Other states,
            // such as loading or unknown, send no event. The callback is registered on the client
            // in loadRemoteMedia.
            remoteMediaCallback = object : RemoteMediaClient.Callback() {
                override fun onStatusUpdated() {
                    Log.d(TAG, "remoteMedia->onStatusUpdated ${castSession?.remoteMediaClient?.playerState}")
                    when (castSession?.remoteMediaClient?.playerState) {
                        MediaStatus.PLAYER_STATE_BUFFERING ->
                            updateEntry(
                                    StreamEvent(
                                            currentStream,
                                            StreamEvent.State.PREPARING,
                                            0
                                    )
                            )
                        MediaStatus.PLAYER_STATE_PLAYING ->
                            updateEntry(
                                    StreamEvent(
                                            currentStream,
                                            StreamEvent.State.STARTED,
                                            0
                                    )
                            )
                        MediaStatus.PLAYER_STATE_PAUSED ->
                            updateEntry(StreamEvent(currentStream, StreamEvent.State.PAUSED, 0))
                        MediaStatus.PLAYER_STATE_IDLE ->
                            updateEntry(StreamEvent(currentStream, StreamEvent.State.NONE, 0))
                    }
                }
            }

            Log.d(TAG, "finish cast setup")
        } catch (t: Throwable) {
            Log.e(TAG, "Could not init cast....")
        }
    }

    /**
     * Progress is saved only for non-live streams. PAUSED or ERROR stores position divided by
     * duration; for example, position 30000 with duration 120000 stores 0.25. END or STOPPED
     * stores 1.0 and deletes any downloaded file.
     */
    fun updateEntry(event: StreamEvent) {
        Log.d(TAG, "updateEntry ${event.stream?.id} ${event.state.name}")
        if (event.stream != null && !event.stream.live) {
            if (event.state == StreamEvent.State.PAUSED || event.state == StreamEvent.State.ERROR) {
                StreamsManager.instance.updateStreamProgress(
                        event.stream.id,
                        event.position / event.stream.duration.toDouble()
                )
            } else if (event.state == StreamEvent.State.END ||
                    event.state == StreamEvent.State.STOPPED) {
                StreamsManager.instance.updateStreamProgress(event.stream.id, 1.0)
                // use closes this Realm instance after the transaction. If the stream row is
                // missing, the transaction ends with no changes.
                Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction { realm ->
                        val stream = realm.where(Stream::class.java).equalTo("id", event.stream.id).findFirst() ?: return@executeTransaction
                        if (DownloadManager.instance.isStreamDownloaded(stream)) {
                            stream.waitingWifiToBeDownloaded = false
                            DownloadManager.instance.deleteStreamFile(stream)
                        }
                    }
                }
            }
        }
        // Stored for every event, including live streams and a null stream, once the progress work
        // is done.
        currentStream = event.stream
        currentState = event.state

        // Emitted last, so subscribers already see the updated currentStream and currentState.
        streamEventsSubject.onNext(event)
    }

    fun subscribeToStreamEvents(): Observable<StreamEvent> {
        return streamEventsSubject
    }

    fun updateProgress(progressEvent: ProgressEvent) {
        progressEventsSubject.onNext(progressEvent)
    }

    /**
     * Playback starts through onStreamSelected. Only a one-shot alarm is disabled and announced
     * afterwards; a repeating alarm stays enabled.
     */
    fun playAlarmStream(stream: Stream) {
        onStreamSelected(stream)
        if (!alarmState.isRepeat) {
            alarmState.disable()
            alarmEventsSubject.onNext(AlarmEvent())
        }
    }

    /**
     * interval emits 0, 1, 2 and so on, once a second, starting at once. takeWhile ends the
     * sequence at sleepMinutes*60. For 1 minute the progress events count down from 60 to 1, then
     * completion sends done with 0 and pauses. With 0 minutes, the first value already equals 0,
     * so the timer completes at once.
     */
    fun startSleepTimer(sleepMinutes: Long) {

        // Only one timer runs at a time; starting again replaces the earlier countdown.
        sleepTimerSubscription?.dispose()
        sleepTimerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .takeWhile { it != sleepMinutes * 60 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ timePassed ->
                    Log.i(TAG, "Sleep timer: timePassed:$timePassed")
                    val sleepTimerEvent = SleepTimerEvent(
                            sleepMinutes * 60 - timePassed,
                            SleepTimerEvent.Status.progress
                    )

                    sleepTimerEventsSubject.onNext(sleepTimerEvent)
                }, { error ->
                    Log.e(TAG, "Failed to observe timer", error)
                }, {
                    Log.i(TAG, "Sleep timer has been finished....")
                    sleepTimerEventsSubject.onNext(
                            SleepTimerEvent(
                                    0,
                                    SleepTimerEvent.Status.done
                            )
                    )
                    // pause acts only while isPlaying(), so an already paused stream is left as it
                    // is.
                    instance.pause()
                })
    }

    /**
     * Disposing skips the completion block, so no done event is sent and nothing is paused. The
     * last progress event is still replayed to new subscribers.
     */
    fun cancelSleepTimer() {
        sleepTimerSubscription?.dispose()
    }


    /**
     * Streams with no url are ignored. A different stream goes to AdsManager as a new StreamInfo.
     * The same stream shows the player UI if it is playing, or is passed to AdsManager with
     * currentStream if it is not. This method does not start playback itself.
     */
    fun onStreamSelected(stream: Stream) {

        if (stream.url == null) {
            return
        }

        // A current DailyMotion stream is force-stopped before the new choice is handled.
        releaseDMPlayerIfLastStreamDailyMotion()

        if (stream.id != currentStream?.id) {
            AdsManager.instance.onStreamResumed(StreamInfo(stream))
        }
        else if (isPlaying()) {
            UIEventBus.instance.post(ShowPlayerEvent())
        }
        else {

            AdsManager.instance.onStreamResumed(currentStream)
        }
    }

    /**
     * Any exception from the check or from stop is swallowed.
     */
    fun releaseDMPlayerIfLastStreamDailyMotion() {
        try {
            if (Utils.isDailyMotion(currentStream)) {
                stop(true)
            }
        } catch (ignore: Throwable) {
        }

    }

    /**
     * Records the stream and its playing time. It then either loads the stream on the receiver at
     * stream.progress with autoplay, or emits PLAY for the local player. currentState is not
     * changed here; it arrives later through updateEntry.
     */
    fun internalPlay(stream: StreamInfo?) {
        if (stream == null) {
            Log.d(TAG, "null stream")
            return
        }
        currentStream = stream

        StreamsManager.instance.updateStreamPlayingTime(stream.id)

        if (playbackLocation == PlaybackLocation.CAST) {
            Log.d(TAG, "internal Play started -> load remoteMedia")
            loadRemoteMedia(stream, stream.progress, true)
        }
        else {
            Log.d(TAG, "internal Play started -> send PLAY action on bus")
             streamActionsSubject.onNext(StreamAction(StreamAction.Action.PLAY, stream))
        }

    }

    /**
     * forceStop skips the isPlaying() check. On Cast, stopRemoteMedia reports STOPPED itself.
     * Locally, only the action is sent, and the player reports the new state.
     */
    fun stop(forceStop: Boolean = false) {
        if (isPlaying() || forceStop) {
            if (playbackLocation == PlaybackLocation.CAST) {
                stopRemoteMedia()
            }
            else if (currentStream != null) {
                streamActionsSubject.onNext(StreamAction(StreamAction.Action.STOP, currentStream!!))
            }
        }
    }

    /**
     * Only a playing stream is paused. AdsManager is told about the pause on the local path only.
     */
    fun pause() {
        if (isPlaying()) {
            if (playbackLocation == PlaybackLocation.CAST) {
                pauseRemoteMedia()
            }
            else if (currentStream != null) {
                streamActionsSubject.onNext(
                        StreamAction(
                                StreamAction.Action.PAUSE,
                                currentStream!!
                        )
                )

                AdsManager.instance.onStreamPaused(currentStream)
            }
        }
    }

    /**
     * Passes currentStream, which may be null, to AdsManager; this class changes no state here.
     */
    fun resume() {
        AdsManager.instance.onStreamResumed(currentStream)
    }

    /**
     * Gives Java callers a separate name, because the property's default getter isPlaying() would
     * clash with the function below on the JVM.
     */
    @get:JvmName("isPlayingOf") val isPlaying get() = isPlaying()
    fun isPlaying(): Boolean {
        return currentStream != null && currentState === StreamEvent.State.STARTED
    }

    /**
     * ChannelsManager finds the neighbouring stream and returns it in a callback. A null result is
     * ignored, and a found stream goes through onStreamSelected.
     */
    operator fun next() {
        if (currentStream != null) {
            ChannelsManager.instance.getNextStream(currentStream!!
            ) { stream -> stream?.let { onStreamSelected(it) } }
        }
    }

    fun prev() {
        if (currentStream != null) {
            ChannelsManager.instance.getPrevStream(currentStream!!
            ) { stream -> stream?.let { onStreamSelected(it) } }
        }
    }

    /**
     * The SEEK event with the target position is published first. Because currentState becomes
     * SEEK, isPlaying() is false until the player reports STARTED again.
     */
    fun seekTo(position: Long) {
        if (currentStream != null) {
            updateEntry(
                    StreamEvent(
                            currentStream,
                            StreamEvent.State.SEEK,
                            0,
                            position
                    )
            )
            if (playbackLocation == PlaybackLocation.CAST) {
                seekRemoteMedia(position)

            }
            else {
                streamActionsSubject.onNext(
                        StreamAction(
                                StreamAction.Action.SEEK,
                                currentStream!!,
                                position
                        )
                )
            }
        }
    }

    fun updateTrackData(event: TrackDataEvent) {
        trackDataEventSubject.onNext(event)
    }

    /**
     * The place where commands are sent: the local player through streamActionsSubject, or the
     * Cast receiver through RemoteMediaClient.
     */
    enum class PlaybackLocation {
        LOCAL,
        CAST,
        CAR
    }

    companion object {
        val TAG = PlayerManager::class.java.simpleName

        /**
         * Created together with the companion. getInstance is exposed to Java as instanceOf.
         */
        val instance = PlayerManager()
        @JvmName("instanceOf") fun getInstance() = instance
    }


    /** Chromecast.**/
    private var castSession: CastSession? = null
    private var castSessionSessionManagerListener: SessionManagerListener<CastSession>? = null
    private var remoteMediaCallback: RemoteMediaClient.Callback? = null
    /**
     * Elapsed-realtime milliseconds at the start of Cast playback. A value of 0 means listening
     * time is not being counted.
     */
    private var playStartTime: Long  = 0

    /**
     * Started and resumed sessions count as connected. Ended sessions and failed starts or resumes
     * count as disconnected. An ending session stops remote media, and the remaining callbacks
     * only log.
     */
    private fun setupCastListener() {
        castSessionSessionManagerListener = object : SessionManagerListener<CastSession> {

            override fun onSessionEnded(session: CastSession, error: Int) {
                Log.d(TAG, "cast onSessionEnded")
                onApplicationDisconnected()
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                Log.d(TAG, "cast onSessionResumed")
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                Log.d(TAG, "cast onSessionResumeFailed")
                onApplicationDisconnected()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                Log.d(TAG, "cast onSessionStarted")
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                Log.d(TAG, "cast onSessionStartFailed")
                onApplicationDisconnected()
            }

            override fun onSessionStarting(session: CastSession) {
                Log.d(TAG, "cast onSessionStarting")
            }

            override fun onSessionEnding(session: CastSession) {
                Log.d(TAG, "cast onSessionEnding")
                session.remoteMediaClient?.stop()
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                Log.d(TAG, "cast onSessionResuming")
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                Log.d(TAG, "cast onSessionSuspended")
            }

            private fun onApplicationConnected(castSession: CastSession) {
                Log.d(TAG, "onApplicationConnected")
                // Assigned first, because loadRemoteMedia returns early while castSession is null.
                this@PlayerManager.castSession = castSession
                playStartTime = SystemClock.elapsedRealtime()

                // A stream that is started or preparing locally is paused on the phone and loaded
                // on the receiver from position 0 with autoplay.
                if (currentStream != null && (currentState === StreamEvent.State.STARTED || currentState === StreamEvent.State.PREPARING)) {
                    streamActionsSubject.onNext(
                            StreamAction(
                                    StreamAction.Action.PAUSE,
                                    currentStream!!
                            )
                    )
                    loadRemoteMedia(currentStream!!, 0, true)
                }
                playbackLocation = PlaybackLocation.CAST
            }

            private fun onApplicationDisconnected() {
                Log.d(TAG, "onApplicationDisconnected")
                // Set to LOCAL before internalPlay, so internalPlay takes the local branch and
                // emits PLAY instead of loading remote media.
                playbackLocation = PlaybackLocation.LOCAL
                if (currentStream != null) {
                    if (currentState === StreamEvent.State.STARTED || currentState === StreamEvent.State.PREPARING) {
                        internalPlay(currentStream!!)
                        streamActionsSubject.onNext(
                                StreamAction(
                                        StreamAction.Action.PLAY,
                                        currentStream!!
                                )
                        )

                    } else {
                        // A stream that was not playing or preparing on the receiver is sent
                        // PAUSE, so the local player stays silent.
                        streamActionsSubject.onNext(
                                StreamAction(
                                        StreamAction.Action.PAUSE,
                                        currentStream!!
                                )
                        )
                    }
                }
                // Stops counting listening time for the session that ended.
                playStartTime = 0
            }
        }
    }

    override fun onCastStateChanged(newState: Int) {
        TODO("not implemented")
    }

    private fun loadRemoteMedia(stream: StreamInfo, position: Long, autoPlay: Boolean) {
        Log.d(TAG, "loadRemoteMedia")
        // Without a session nothing is emitted or loaded.
        if (castSession == null) {
            Log.d(TAG, "cast session is null")
            return
        }
        // Reports the stream as STOPPED with the time listened so far before loading it on the
        // cast device; it goes to the event subscribers only, so the stream's saved progress and
        // downloaded file stay.
        streamEventsSubject.onNext(
                StreamEvent(
                        stream,
                        StreamEvent.State.STOPPED,
                        listeningTime
                )
        )
        // Restarts timing, so listeningTime counts from this load.
        playStartTime = SystemClock.elapsedRealtime()

        castSession?.remoteMediaClient?.let { remoteMediaClient ->
            remoteMediaClient.registerCallback(remoteMediaCallback)
            // Receives position updates every 1000 ms. Progress is forwarded only while the
            // receiver reports a positive duration.
            remoteMediaClient.addProgressListener({ progressMs, durationMs ->
                if (durationMs > 0) {
                    updateProgress(ProgressEvent(currentStream, progressMs))
                }
                Log.d(TAG, "cast progress $progressMs $durationMs")
            }, 1000)

            // Starts the receiver at the given position, playing at once if autoPlay is true.
            remoteMediaClient.load(
                    buildMediaInfo(stream),
                    MediaLoadOptions.Builder().setPlayPosition(position)
                            .setAutoplay(autoPlay)
                            .build()
            )
            // Reports PREPARING at once through updateEntry, which also makes this stream current.
            // The remote callback then replaces it with BUFFERING, PLAYING and other mapped
            // states.
            updateEntry(
                    StreamEvent(
                            stream,
                            StreamEvent.State.PREPARING,
                            0
                    )
            )
        }
    }

    /**
     * The stream name becomes the subtitle, the channel name the title, and the logo the image. An
     * uppercase type picks an audio or video prefix; any other type is sent as audio/mp3.
     */
    private fun buildMediaInfo(stream: StreamInfo): MediaInfo {
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, stream.name)
        movieMetadata.putString(MediaMetadata.KEY_TITLE, stream.channelName)
        movieMetadata.addImage(WebImage(Uri.parse(stream.logo)))

        val mimeType = when (stream.type) {
            "MP3" -> "audio/${currentStream!!.type}"
            "AAC" -> "audio/${currentStream!!.type}"
            "OPUS" -> "audio/${currentStream!!.type}"
            "VORBIS" -> "audio/${currentStream!!.type}"

            "MP4" -> "video/${currentStream!!.type}"
            "YOUTUBE" -> "video/${currentStream!!.type}"

            else -> "audio/mp3"
        }

        // Sent as buffered content with the stream's own duration.
        return MediaInfo.Builder(stream.url!!)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimeType)
                .setMetadata(movieMetadata)
                .setStreamDuration(stream.duration)
                .build()
    }

    /**
     * Reports PAUSED with the time listened and stops timing, then calls stop on the remote
     * client.
     */
    private fun pauseRemoteMedia() {
        updateEntry(
                StreamEvent(
                        currentStream,
                        StreamEvent.State.PAUSED,
                        listeningTime
                )
        )
        playStartTime = 0
        val castSession = castSession ?: return
        castSession.remoteMediaClient?.stop()
    }

    /**
     * STOPPED goes through updateEntry, so a non-live stream is marked fully played and its
     * downloaded file is removed.
     */
    private fun stopRemoteMedia() {
        updateEntry(
                StreamEvent(
                        currentStream,
                        StreamEvent.State.STOPPED,
                        listeningTime
                )
        )
        playStartTime = 0
        val castSession = castSession ?: return
        castSession.remoteMediaClient?.stop()
    }

    private fun seekRemoteMedia(pos: Long) {
        // Does nothing without a Cast session.
        val castSession = castSession ?: return
        castSession.remoteMediaClient?.seek(pos)
    }

    /**
     * Milliseconds since playStartTime, or 0 when not timing. For example, a start at 50000 and a
     * current time of 80000 gives 30000. A negative result is reported to statistics but still
     * returned.
     */
    private val listeningTime: Long
        get() {
            val elapsedTime = SystemClock.elapsedRealtime()
            val listeningTime = if (playStartTime > 0) elapsedTime - playStartTime else 0
            if (listeningTime < 0) {
                val message = "elapsedTime=$elapsedTime;playerStartTime=$playStartTime"
                StatisticsManager.instance.trackExtraErrorPlayerEvent(
                        message,
                        StreamEvent(
                                currentStream,
                                StreamEvent.State.ERROR,
                                listeningTime
                        )
                )
            }
            return listeningTime
        }


    /**Alarm**/
    fun alarmActive(): Boolean {
        // Reads the state last given to handleAlarm.
        return alarmState.isEnabled
    }

    /**
     * Stores the new state and builds the broadcast for AlarmReceiver, carrying the stream id and
     * url as extras.
     */
    fun handleAlarm(context: Context, alarmState: AlarmState) {
        this.alarmState = alarmState
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("streamId", alarmState.streamId)
        intent.putExtra("streamUrl", alarmState.streamUrl)

        // Request code 0 is the one-shot alarm; each repeated weekday has its own request code
        // (its Calendar day, 1 to 7), so the disabled branch cancels codes 0 to 7. A set alarm
        // takes this intent's extras, so a changed stream replaces the one saved earlier.
        val alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if (alarmState.isEnabled) {
            if (!alarmState.isRepeat) {
                // The one-shot alarm fires at alarmDate's time in wall-clock milliseconds and
                // wakes the device.
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmState.alarmDate.timeInMillis, alarmIntent)
            } else {
                // one weekly repeating alarm per selected weekday
                for (day in alarmState.repeatCalendarDays) {
                    val weekday = day.toInt()
                    val calendar = alarmState.alarmDate.clone() as Calendar
                    // Moves the date to the chosen weekday within the same Calendar week. For
                    // example, a Wednesday 07:00 date with Monday selected gives that week's
                    // Monday at 07:00.
                    calendar.set(Calendar.DAY_OF_WEEK, weekday)
                    if (calendar.timeInMillis < System.currentTimeMillis()) {
                        // A time already past is pushed one week ahead, so the first alarm is
                        // always in the future.
                        calendar.add(Calendar.DAY_OF_YEAR, 7)
                    }
                    // Each weekday gets its own weekly repeat with its own PendingIntent.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, 604800000L, PendingIntent.getBroadcast(context, weekday, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                }
            }
        } else {
            // The cancel intent matches the set intent's receiver, so every code from 0 to 7 is
            // cleared before the state is disabled.
            for (requestCode in 0..7) alarmManager.cancel(PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE))
            alarmState.disable()
        }
    }
}
