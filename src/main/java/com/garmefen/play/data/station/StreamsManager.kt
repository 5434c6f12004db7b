/*
 * Keeps locally stored streams in step with the server and with playback. A single shared instance
 * owns a background HandlerThread, and the Realm opened on that thread is reached only through
 * runnables posted to its handler. refreshRecentlyListened reads recently played ids there and
 * sends them to the API on the io scheduler. It then posts back to the handler to delete the
 * streams the response no longer lists. The station, channel and stream helpers instead use a
 * Realm passed in by the caller, which must already be in a write transaction because they create
 * and insert objects.
 */
package com.garmefen.play.data.station

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.Utils
import com.garmefen.play.api.ApplicationsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.StreamInfo

import io.reactivex.schedulers.Schedulers

import io.realm.Realm
import io.realm.RealmList

import java.util.Date

class StreamsManager {

    val applicationsApi = ANRetrofit(Common.getInstance().apiUrl, ApplicationsApi::class.java);

    /**
     * Null until the runnable posted in init has run on the handler thread, so early callers of
     * getRecentlyListened get null.
     */
    var realm: Realm? = null

    var realmHandler: Handler? = null

    init {
        Profiler.getInstance().start(TAG + ":init");
        val realmHandlerThread = HandlerThread(TAG)
        realmHandlerThread.start()
        realmHandler = Handler(realmHandlerThread.looper)
        // The Realm is opened on the handler thread because a Realm instance may only be used on
        // the thread that created it.
        realmHandler?.post({
            realm = RealmManager.getInstance().newRealmInstance()
        })
        Profiler.getInstance().end(TAG + ":init")
    }

    fun refreshRecentlyListened() {
        Profiler.getInstance().start(TAG + ":refreshRecentlyListened")
        realmHandler?.post({
            // Runs on the handler thread, where the shared realm lives.
            var oldList = getRecentlyListened()
            applicationsApi.service
                    ?.getPlayerResources(oldList)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.computation())
                    ?.subscribe({ playerResources ->
                        realmHandler?.post {
                            // The response arrives on a computation thread, so this is posted back
                            // to the looper thread that executeTransactionAsync needs; the lambda
                            // then receives its own background Realm as it.
                            realm?.executeTransactionAsync {
                                // Ids that were sent but not returned, e.g. sent [a, b, c] and got
                                // streams [b] gives {a, c}.
                                var staleIds = oldList?.subtract(playerResources.streams.map { it.id });
                                staleIds?.forEach {
                                    Log.d(TAG, "Found extra stream to delete" + it)
                                }

                                if (staleIds?.size == 0) {
                                    Log.d(TAG, "Nothing updated in refreshRecentlyListened")
                                } else {
                                    Log.d(TAG, "refreshRecentlyListened is performing....")
                                    // Find all the streams we need to delete
                                    var query = it.where(Stream::class.java).equalTo("id", staleIds!!.first())
                                    staleIds?.forEach { query?.or()?.equalTo("id", it) }
                                    // Streams that are downloaded are kept even when the server no
                                    // longer returns them.
                                    query?.findAll()
                                            ?.filter { !DownloadManager.getInstance().isStreamDownloaded(it) }
                                            ?.forEach {
                                                Log.d(TAG, "Stream to be deleted " + it.id)
                                                it.delete()
                                            }

                                    // Removes every stream flagged deleted, not only the ones
                                    // matched above.
                                    it.where(Stream::class.java).equalTo("deleted", true).findAll()?.deleteAllFromRealm()
                                }
                            }
                        }
                    }, { error -> Log.e(TAG, "Could not retrieve ..." + oldList, error) })
        })
        // Ends as soon as the work is posted, so it times neither the network call nor the
        // transaction.
        Profiler.getInstance().end(TAG + ":refreshRecentlyListened");
    }


    /**
     * Finds the stream by id or creates it with that id as key, then writes it back only when
     * updateWithRemoteData reports a change.
     */
    fun updateStream(remoteStream: com.garmefen.play.model.Stream, realm: Realm) {
        var stream = realm.where(Stream::class.java).equalTo("id", remoteStream.id).findFirst()
        if (stream == null) {
            stream = realm.createObject(Stream::class.java, remoteStream.id)
        }

        var updated = stream?.updateWithRemoteData(remoteStream)
                ?: throw NullPointerException()

        if (updated) {
            realm.insertOrUpdate(stream)
        }
    }

    /**
     * Returns early when the stream is already in the station's live list, so repeated calls add
     * no duplicates; a null list is replaced by a new one holding the stream.
     */
    fun addLiveStreamToStation(id: String?, stationId: String?, realm: Realm) {
        var station = realm.where(Station::class.java).equalTo("id", stationId).findFirst()
        var stream = realm.where(Stream::class.java).equalTo("id", id).findFirst()

        var existing = station?.liveStreams?.firstOrNull({ it.id == id })
        if (existing != null) {
            return
        }


        if (station!!.liveStreams == null) {
            station.liveStreams = RealmList(stream!!) ;
        } else {
            station.liveStreams?.add(stream)
        }
        realm.insertOrUpdate(station)
    }

    /**
     * Unlike the station variant, an unknown channel id makes this return without changes.
     */
    fun addStreamToChannel(id: String?, channelId: String?, realm: Realm) {
        var channel = realm.where(Channel::class.java).equalTo("id", channelId).findFirst()
        var stream = realm.where(Stream::class.java).equalTo("id", id).findFirst()
        if (channel == null) {
            return;
        }

        var existing = channel.streams?.firstOrNull({ it.id == id })
        if (existing != null) {
            return
        }


        if (channel.streams == null) {
            channel.streams = RealmList(stream!!)
        } else {
            channel.streams?.add(stream)
        }
        realm.insertOrUpdate(channel)
    }

    /**
     * Subscribed profiles and premium streams are skipped, so their last playing time is never
     * stored.
     */
    fun updateStreamPlayingTime(id: String?) {
        realmHandler?.post {
            realm?.executeTransactionAsync {
                var str = it.where(Stream::class.java).equalTo("id", id).findFirst()
                if (str != null && isEligibleForProgress(str)) {
                    Log.d(TAG, "updateLastPlayingTime " + id + " -> " + Date())
                    str.lastPlayingTime = Date()
                    it.insertOrUpdate(str)
                }
            }
        }
    }

    /**
     * Both update methods go through the same handler, so their transactions start in posting
     * order.
     */
    fun updateStreamProgress(id: String, progress: Double) {
        realmHandler?.post {
            realm?.executeTransactionAsync {
                var str = it.where(Stream::class.java).equalTo("id", id).findFirst()
                if (str != null && isEligibleForProgress(str)) {
                    Log.d(TAG, "updateProgress " + id + " -> " + progress)

                    str.progress = progress
                    it.insertOrUpdate(str)
                }
            }
        }
    }

    /**
     * Live streams count once played. On-demand streams count while progress is below 0.98, so 0.5
     * is included and 0.99 is not. It must run on the handler thread.
     */
    fun getRecentlyListened(): List<String>? {
        var currentRealm = realm ?: return null

        return currentRealm.where(Stream::class.java)
                .beginGroup()
                .equalTo("live", true)
                .isNotNull("lastPlayingTime")
                .endGroup()
                .or()
                .beginGroup()
                .equalTo("live", false)
                .isNotNull("lastPlayingTime")
                .lessThan("progress", 0.98)
                .endGroup()
                .findAll()
                .map { it.id!! }
    }

    /**
     * A null premiumContent counts as non-premium.
     */
    fun isEligibleForProgress(stream: Stream): Boolean {
        return !ProfileManager.getInstance().isSubscribed && stream.premiumContent != true
    }

    fun isEligibleForAds(stream: StreamInfo): Boolean {
        return !ProfileManager.getInstance().isSubscribed && stream.premiumContent != true
    }

    /**
     * Requires ad eligibility plus a live stream that is not video.
     */
    fun isEligibleForRewardedAds(stream: StreamInfo): Boolean {
        return isEligibleForAds(stream) && stream.live == true && !Utils.isVideo(stream)
    }

    companion object {
        val TAG = StreamsManager::class.java.simpleName

        /**
         * Created eagerly, so the handler thread starts the first time the class is used.
         */
        @JvmField val instance: StreamsManager = StreamsManager()

        fun getInstance(): StreamsManager {
            return instance
        }
    }
}
