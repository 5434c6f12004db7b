/*
 * Downloads stream recordings over HTTP with Fuel into a "recordings" directory under the app's
 * files directory, and tracks each stream's state in maps keyed by stream URL. startDownload calls
 * download, which marks the stream DOWNLOADING and has Fuel write into a ".tmp" file while
 * throttled progress is published. On success the temp file is copied to the
 * station/channel/stream path, DOWNLOADED is published and a Realm flag is cleared on a dedicated
 * handler thread. Cancellation, interruption, failure or an empty temp file reset the stream to
 * NOT_DOWNLOADED instead.
 */
package com.garmefen.play.data.station

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.github.kittinunf.result.Result
import com.garmefen.play.Common
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.StreamInfo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import io.realm.Realm
import io.realm.RealmList
import java.io.File

/**
 * Private constructor: the single shared object is the companion's instance, so every caller sees
 * the same status maps and subjects.
 */
class DownloadManager private constructor() {
    /**
     * Matches every character except ASCII letters, digits and spaces; alphaNumericString applies
     * it only to values that could act as path components.
     */
    private val regex = Regex("[^A-Za-z0-9 ]")

    var realmHandler: Handler? = null
    /**
     * One subject per stream URL, created on first request and kept afterwards, so subscribers
     * stay attached across repeated downloads and deletions.
     */
    private val downloadStatusObservable = hashMapOf<String, Subject<DownloadStatus>>()
    /**
     * Latest known status per URL; the public getters read only this map and never touch the disk.
     */
    private val downloadStatus = hashMapOf<String, DownloadStatus>()
    /**
     * Presence of a URL here means a Fuel request is held for it, which is the first check
     * startDownload makes.
     */
    private val downloadRequests = hashMapOf<String, Request>()
    /**
     * Time of the last published progress per URL, in milliseconds; handleProgress ignores events
     * for URLs missing from this map.
     */
    private val inProgressTime = hashMapOf<String, Long>()

    /**
     * Both replay only their latest value, so a new subscriber at once receives the current
     * downloaded list or pending flag.
     */
    val downloadedStreams: ReplaySubject<List<String>> = ReplaySubject.createWithSize(1)
    /**
     * Set true when any download starts and false when any download ends, so it reflects the
     * latest event rather than a count.
     */
    val pendingStreams: ReplaySubject<Boolean> = ReplaySubject.createWithSize(1)

    private val DOWNLOADS_DIR_NAME = "recordings"
    private val DOWNLOADS_DIR = DOWNLOADS_DIR_NAME + "/"
    /**
     * Milliseconds; progress events arriving closer together than this are dropped.
     */
    private val MIN_UPDATE_INTERVAL = 100
    private val DOWNLOAD_FILE_REGEX = Regex(".+/" + DOWNLOADS_DIR + "(.+)/(.+)/(.+)$")

    private val downloadsDir: File by lazy {
        File(Common.instance.filesDir, DOWNLOADS_DIR)
    }

    var realm: Realm? = null

    companion object {
        private val TAG = DownloadManager::class.java.simpleName
        val instance = DownloadManager()
        @JvmName("instanceOf") fun getInstance() = instance
    }

    /**
     * The handler thread and Realm are created once, because realmHandler stays non-null
     * afterwards; later calls, as from deleteAllStreams, only recreate the directory and republish
     * the downloaded list.
     */
    fun initialize() {
        if (realmHandler == null) {
            val realmThread = HandlerThread(TAG)
            realmThread.start()

            realmHandler = Handler(realmThread.looper)
            realmHandler?.post {
                // Realm instances are bound to the thread that opened them, so the instance is
                // created on, and later used only from, this handler thread.
                realm = RealmManager.instance.newRealmInstance()
            }
        }
        downloadsDir.mkdirs()

        downloadedStreams.onNext(getDownloaded())
    }

    @Synchronized
    fun downloadStatusObservable(stream: Stream): Subject<DownloadStatus> {
        // Seeds a status first so getters that read the map find an entry once a caller holds the
        // subject.
        initDownloadStatusForStream(stream)
        return downloadStatusObservable(stream.notNullUrl)
    }

    /**
     * Runs only when no status is recorded for the URL; priority order is file on disk, then map
     * state, then the waiting-for-Wi-Fi flag, otherwise NOT_DOWNLOADED, always with progress 0.
     */
    private fun initDownloadStatusForStream(stream: Stream) {
        val streamUrl = stream.notNullUrl
        val downloadStatus = this.downloadStatus[streamUrl]
        if (downloadStatus == null) {
            if (isStreamDownloaded(stream)) {
                setDownloadStatus(
                    streamUrl,
                    DownloadStatus(DownloadStatus.Status.DOWNLOADED, 0)
                )
            } else if (isStreamDownloading(stream)) {
                setDownloadStatus(
                    streamUrl,
                    DownloadStatus(DownloadStatus.Status.DOWNLOADING, 0)
                )
            } else {
                if (stream.waitingWifiToBeDownloaded) {
                    setDownloadStatus(
                        streamUrl,
                        DownloadStatus(DownloadStatus.Status.TO_BE_DOWNLOADED, 0)
                    )

                } else {
                    setDownloadStatus(
                        streamUrl,
                        DownloadStatus(DownloadStatus.Status.NOT_DOWNLOADED, 0)
                    )

                }
            }
        }
    }

    /**
     * True if the file exists at the nested station/channel path, at the flat legacy path, or if
     * exactly one non-temporary entry under the directory has the sanitized id in its path; two or
     * more such entries do not count as downloaded.
     */
    fun isStreamDownloaded(stream: Stream): Boolean {
        downloadsDir.mkdirs()
        // stream.id must be non-null here, or the !! throws.
        val sequence = downloadsDir.walkTopDown().filter { it.absolutePath.contains(alphaNumericString(stream.id!!)) }
        if(sequence.count() >0)
        {
            val first = sequence.first()
            Log.d(TAG,"Mira found" + first.absolutePath + "it exists" + first.exists())
        }
        val count = downloadsDir.walkTopDown().filter { it.absolutePath.contains(alphaNumericString(stream.id!!)) && !isTemporaryFile(it) }.count()
        return File(streamDownloadPath(stream)).exists() ||
                File(
                    streamDownloadPath(
                        stream.id
                    )
                ).exists() || count == 1
    }

    private fun isTemporaryFile(file: File): Boolean {
        return file.absolutePath.endsWith(".tmp")
    }

    fun getDownloadedStreams(streams: RealmList<Stream>): List<Stream> {
        return streams.filter {
            isStreamDownloaded(it)
        }
    }

    /**
     * Uses the raw ids without sanitizing, falls back to the flat path when the nested one is
     * absent, and returns an absolute path only if that file exists, else null.
     */
    fun streamDownloadPath(stream: StreamInfo): String? {
        var path = downloadsDir.toString()
        if (stream.stationID != null) {
            path += "/" + stream.stationID
        }
        if (stream.channelId != null) {
            path += "/" + stream.channelId
        }
        path += "/" + stream.id
        if(!File(path).exists())
        {
            path = downloadsDir.toString() + "/" + stream.id

        }
        val streamPath = File(path)
        if(streamPath.exists())
        {
            return streamPath.getAbsolutePath()
        }
        return null
    }

    fun isStreamDownloading(stream: Stream): Boolean {
        val downloadStatus = downloadStatus[stream.notNullUrl]
        return downloadStatus?.status == DownloadStatus.Status.DOWNLOADING
    }

    /**
     * Throws if no status was recorded for the URL, so callers need a prior
     * downloadStatusObservable or startDownload for the stream.
     */
    fun getStreamDownloadStatus(stream: Stream): DownloadStatus.Status {
        val downloadStatus = downloadStatus[stream.notNullUrl]
        return downloadStatus?.status!!
    }

    /**
     * Any failure, including a null stream or a missing map entry, yields NOT_DOWNLOADED with
     * progress 0.
     */
    fun getStreamDownloadStatusProgress(stream: Stream?): DownloadStatus {
        return try {
            downloadStatus[stream!!.notNullUrl]!!
        } catch (t: Throwable) {
            DownloadStatus(
                DownloadStatus.Status.NOT_DOWNLOADED, 0
            )
        }
    }

    @Synchronized
    fun startDownload(stream: Stream) {
        // Exceptions from the request setup are only logged, so a failed start leaves no request
        // recorded for the URL.
        try {
            Log.d(TAG, "startDownload for stream:" + stream.name)

            if (!downloadRequests.containsKey(stream.notNullUrl)) {
                if (downloadStatus.containsKey(stream.notNullUrl) &&
                    (downloadStatus[stream.notNullUrl]?.status == DownloadStatus.Status.DOWNLOADED ||
                            downloadStatus[stream.url]?.status == DownloadStatus.Status.DOWNLOADING)
                ) {
                    Log.w(TAG, "Stream:" + stream.id + " is downloaded or in progress")
                    return
                }

                // download publishes DOWNLOADING before the request is stored, all while this
                // method holds the lock.
                downloadRequests[stream.notNullUrl] = download(stream)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "Could not start downloading stream:" + stream.id, t)
        }
    }

    @Synchronized
    fun stopDownload(stream: Stream) {
        try {
            Log.d(TAG, "stopDownload " + stream.id)

            val downloadStatus = downloadStatus[stream.url]
            // Only an active download is cancelled; clean-up of maps and the temp file is left to
            // the request's callbacks.
            if (downloadStatus?.status != DownloadStatus.Status.DOWNLOADING) {
                Log.w(TAG, "Stream:" + stream.id + " is not downloading or does not exists in map")
                return
            }

            val request = downloadRequests[stream.url]
            request?.tryCancel(true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop download for stream:" + stream.id, e)
        }
    }

    /**
     * Does not cancel a running request for the stream; it resets the status, removes the located
     * file, then republishes the status and the downloaded list.
     */
    @Synchronized
    fun deleteStreamFile(stream: Stream) {
        val downloadStatus = DownloadStatus(
            DownloadStatus.Status.NOT_DOWNLOADED, 0
        )
        setDownloadStatus(stream.url!!, downloadStatus)
        Utils.deleteFile(streamDownloadPathForDeletion(stream))
        downloadStatusObservable(stream)?.onNext(downloadStatus)
        downloadedStreams.onNext(getDownloaded())

    }

    /**
     * Cancels every held request, forgets all statuses, removes the whole directory tree, then
     * initialize recreates the empty directory and publishes the new list; subjects and progress
     * times are kept.
     */
    @Synchronized
    fun deleteAllStreams()
    {
        for (entry in downloadRequests.entries) {
            val request = downloadRequests[entry.key]
            request?.tryCancel(true)
        }

        downloadRequests.clear()
        downloadStatus.clear()
        downloadsDir.deleteRecursively()
        initialize()
    }

    /**
     * Shared end path for interrupt, failure and empty results: resets the status, drops the
     * request and progress entry, and deletes the temp file.
     */
    @Synchronized
    private fun handleCancelOrError(streamId: String, streamUrl: String) {
        val downloadStatus = DownloadStatus(
            DownloadStatus.Status.NOT_DOWNLOADED, 0
        )
        setDownloadStatus(streamUrl, downloadStatus)
        downloadStatusObservable(streamUrl).onNext(downloadStatus)

        downloadRequests.remove(streamUrl)
        inProgressTime.remove(streamUrl)

        tempFile(streamId).delete()
        pendingStreams.onNext(false)
    }

    private fun handleStart(streamId: String, streamUrl: String) {
        val downloadStatus = DownloadStatus(
            DownloadStatus.Status.DOWNLOADING, 0
        )
        setDownloadStatus(streamUrl, downloadStatus)

        downloadStatusObservable(streamUrl).onNext(downloadStatus)

        // Zero makes the first progress event pass the throttle, since the current time minus 0
        // exceeds 100.
        inProgressTime[streamUrl] = 0L
        pendingStreams.onNext(true)
    }

    /**
     * Fuel writes the body into the downloads root, named after the sanitized id plus ".tmp", not
     * into the final nested path.
     */
    @Synchronized
    private fun handleFileDestination(streamId: String, streamUrl: String): File {
        return tempFile(streamId)
    }

    private fun setDownloadStatus(streamUrl: String, downloadStatus: DownloadStatus) {
        this.downloadStatus[streamUrl] = downloadStatus
    }

    @Synchronized
    private fun handleResult(
        streamId: String,
        streamUrl: String,
        streamLocalFile: String,
        waitingWifiToBeDownloaded: Boolean
    ) {
        val tempFile = tempFile(streamId)

        Log.d(
            TAG,
            "Downloading for stream:" + streamId + " in temp: " + tempFile.absolutePath + " has length: " + tempFile.length()
        )

        // An empty temp file is treated as a failed download rather than saved.
        if (tempFile.length() == 0L) {
            handleCancelOrError(streamId, streamUrl)
        } else {
            val destFile = File(streamLocalFile)
            // Overwrites any existing file; Kotlin's copyTo also creates missing station and
            // channel directories.
            val status = tempFile.copyTo(destFile, true)
            Log.d(
                TAG,
                "Downloading has finished with status: " + status + " for stream:" + streamId + " in " + destFile.absolutePath + " with size:" + destFile.length()
            )
            val downloadStatus = DownloadStatus(
                DownloadStatus.Status.DOWNLOADED, 0
            )
            setDownloadStatus(streamUrl, downloadStatus)
            downloadStatusObservable(streamUrl).onNext(downloadStatus)
            downloadedStreams.onNext(getDownloaded())
            pendingStreams.onNext(false)

            downloadRequests.remove(streamUrl)
            inProgressTime.remove(streamUrl)
            tempFile.delete()
            StreamsManager.instance.updateStreamPlayingTime(streamId)

            // Posted after the Realm creation queued by initialize, so the handler runs them in
            // order; without a handler the flag is not cleared.
            realmHandler?.post {
                realm!!.beginTransaction()
                val stream = realm!!.where(Stream::class.java)?.equalTo("id", streamId)?.findFirst()
                if(stream != null) {
                    stream.waitingWifiToBeDownloaded = false
                }
                realm!!.commitTransaction()
            }
        }
    }

    @Synchronized
    private fun handleProgress(streamUrl: String, readBytes: Long, totalBytes: Long) {
        val lastUpdateTime = inProgressTime[streamUrl]

        if (lastUpdateTime != null) {
            val timeNow = System.currentTimeMillis()

            if (timeNow - lastUpdateTime > MIN_UPDATE_INTERVAL) {
                // Whole percent; 512 of 2048 bytes gives 51200 / 2048 = 25.
                val progress = (readBytes * 100 / totalBytes).toInt()
                val downloadStatus = DownloadStatus(
                    DownloadStatus.Status.DOWNLOADING,
                    progress
                )
                setDownloadStatus(streamUrl, downloadStatus)
                downloadStatusObservable(streamUrl).onNext(downloadStatus)
                inProgressTime[streamUrl] = timeNow
            }
        }
    }

    /**
     * Flat legacy layout: the sanitized id directly under the downloads directory.
     */
    private fun streamDownloadPath(streamId: String?): String {
        return downloadsDir.toString() + "/" + alphaNumericString(streamId)
    }

    /**
     * Current layout: station id, then channel id, then stream id, each sanitized and skipped when
     * missing, e.g. recordings/s1/c1/abc.
     */
    private fun streamDownloadPath(stream: Stream): String {
        var path = downloadsDir.toString()
        val station = stream.station
        if (station != null) {
            path += "/" + alphaNumericString(station.id)
        }
        val channel = stream.channel
        if (channel != null) {
            path += "/" + alphaNumericString(channel.id)
        }
        return path + "/" + alphaNumericString(stream.id)
    }

    /**
     * Tries the current layout, then the flat one, then a file search, and finally the current
     * path even if it does not exist.
     */
    private fun streamDownloadPathForDeletion(stream: Stream): String {
        val streamPath = streamDownloadPath(stream)
        if(File(streamPath).exists())
        {
            return streamPath
        }
        //take here the old approach
        val streamPathOld = streamDownloadPath(stream.id)
        if(File(streamPathOld).exists())
        {
            return streamPathOld
        }
        //otherwise the first file whose path contains the stream id, or the current path if none does
        return downloadsDir.walkTopDown().filter { it.isFile && it.absolutePath.contains(stream.id!!) }.map { it.absolutePath }.firstOrNull() ?: streamPath

    }

    private fun downloadStatusObservable(url: String): Subject<DownloadStatus> {
        var statusObserver = downloadStatusObservable[url]
        if (statusObserver == null) {
            statusObserver = PublishSubject.create()
            downloadStatusObservable[url] = statusObserver
        }
        return statusObserver
    }

    /**
     * Needed values are copied into locals first, so the callbacks never read the Stream object
     * after this call returns.
     */
    private fun download(stream: Stream): Request {
        Log.d(TAG, "download - stream.name: " + stream.name)
        val streamLocalFile = streamDownloadPath(stream)
        val streamUrl = stream.notNullUrl
        val streamId = stream.id!!
        val waitingWifiToBeDownloaded = stream.waitingWifiToBeDownloaded
        handleStart(streamId, streamUrl)

        return Fuel.download(Utils.getEncodedUrl(streamUrl))
            .fileDestination { _, _ ->
                handleFileDestination(streamId, streamUrl)
            }.progress { readBytes, totalBytes ->
                handleProgress(streamUrl, readBytes, totalBytes)
            }.interrupt {
                Log.w(TAG, "Interrupt received for stream:" + streamId)
                handleCancelOrError(streamId, streamUrl)
            }.response { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        val streamLocalPath = result.value
                        handleResult(
                            streamId,
                            streamUrl,
                            streamLocalFile = streamLocalFile,
                            waitingWifiToBeDownloaded = waitingWifiToBeDownloaded
                        )
                    }

                    is Result.Failure -> {
                        Log.e(TAG, "Could not download stream:" + streamId, result.error)
                        handleCancelOrError(streamId, streamUrl)
                    }
                }

            }
    }

    /**
     * Temp files sit in the downloads root, where getDownloaded and isStreamDownloaded skip them
     * by their ".tmp" suffix.
     */
    private fun tempFile(streamId: String): File {
        return File(downloadsDir, alphaNumericString(streamId) + ".tmp")
    }

    private fun getDownloaded(): List<String> {
        // The downloaded files below the directory: not the station and channel directories, nor
        // the ".tmp" files of downloads in progress.
        return downloadsDir.walkTopDown().filter { it.isFile && !isTemporaryFile(it) }.map { streamIdFromPath(it) }.filterNotNull().toList()
    }

    /**
     * The last path segment, which for files this class writes is the sanitized stream id.
     */
    private fun streamIdFromPath(file: File): String {
        return file.absolutePath.substringAfterLast("/")
    }

    /**
     * Null becomes the empty string; ids without "/" or "\" that are not "." or ".." pass
     * unchanged, otherwise the regex strips every non-alphanumeric, non-space character, so
     * "a/b.c" becomes "abc".
     */
    private fun alphaNumericString(string: String?): String {
        val value = string ?: ""
        return if (value.contains('/') || value.contains('\\') || value == "." || value == "..") {
            value.replace(regex, "")
        } else {
            value
        }
    }
}
