/*
 * Keeps a local Realm copy of channels, their streams, favorites and recommended lists in sync
 * with the REST APIs. Each refresh runs the request on the io scheduler, observes it on the
 * computation scheduler, then posts to a private HandlerThread that owns a Realm instance and
 * opens an async transaction there; inside it, updateChannel and updateStream upsert rows and
 * addChannelToStation links channels to stations. initialize must run first: until then
 * realmHandler is null, so every posted block is skipped, and subscriptions is null, so
 * disposables are not kept. getNextStream and getPrevStream read a channel's stream order on that
 * same thread and answer through a callback run on it.
 */
package com.garmefen.play.data.station

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.Utils
import com.garmefen.play.api.ChannelsApi
import com.garmefen.play.api.FavoritesApi
import com.garmefen.play.api.RecommendedApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Stream

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults

/**
 * Used as a process-wide singleton through the companion instance; all mutable state lives in the
 * fields below.
 */
class ChannelsManager {

    companion object {
        private val TAG: String = ChannelsManager::class.java.simpleName
        val instance = ChannelsManager()
        /**
         * The instance property already produces a JVM getter named getInstance, so this function
         * needs a different JVM name to avoid a clash; both return the same object.
         */
        @JvmName("instanceOf") fun getInstance() = instance
    }

    /**
     * All three clients are built when the singleton is created, so Common.instance.apiUrl must
     * already be set at that point.
     */
    private val channelsApi = ANRetrofit(Common.instance.apiUrl, ChannelsApi::class.java)
    private val favoritesApi = ANRetrofit(Common.instance.apiUrl, FavoritesApi::class.java)
    private val recommendedApi = ANRetrofit(Common.instance.apiUrl, RecommendedApi::class.java)

    /**
     * Realm instances are bound to the thread that opened them, so realm is only touched inside
     * blocks posted to realmHandler.
     */
    var realmHandler: Handler? = null
    var realm: Realm? = null
    private var subscriptions: CompositeDisposable? = null


    /**
     * Calling this more than once is harmless: the null check stops a second thread, handler or
     * disposable container from being created.
     */
    fun initialize() {

        Profiler.instance.start("$TAG:init")
        if (realmHandler == null) {
            // initialize handler / looper and detached realm
            val handlerThread = HandlerThread(TAG)
            handlerThread.start()
            realmHandler = Handler(handlerThread.looper)
            realmHandler?.post {
                // The Realm is opened asynchronously, so realm stays null until this block runs;
                // later posts queue behind it on the same looper and therefore see it set.
                realm = RealmManager.instance.newRealmInstance()
            }

            subscriptions = CompositeDisposable()
        }

        channelsApi.service?.getChannel(null)
        favoritesApi.service?.getFavoriteChannels()
        recommendedApi.service?.getChannels("", ProfileManager.instance.countryIso, null)
        Profiler.instance.end("$TAG:init")
    }

    /**
     * The result is delivered on the handler thread, and is null when the handler or Realm is
     * missing, the channel is unknown, or the given stream is the last one.
     */
    fun getNextStream(stream: StreamInfo, callback: (s: com.garmefen.play.data.realm.model.Stream?) -> Unit) {
        realmHandler?.post {
            val parent = realm?.where(com.garmefen.play.data.realm.model.Channel::class.java)
                    ?.equalTo("id", stream.channelId)
                    ?.findFirst()
            if (parent?.streams != null) {
                // The loop keeps the last index whose id matches; with no match pos stays 0, so
                // the callback gets the stream at index 1 if there is one.
                var pos = 0
                for (i in 0 until parent.streams!!.size) {
                    if (parent.streams!![i]!!.id.equals(stream.id)) {
                        pos = i
                    }
                }

                // Example: streams [a, b, c] with current b gives pos 1, then 2, so c is returned;
                // with current c pos becomes 3 and null is returned.
                pos++
                if (pos < parent.streams!!.size) {
                    callback(parent.streams!![pos]!!)
                } else {
                    callback(null)
                }
            } else {
                callback(null)
            }
        }
    }

    /**
     * Mirror of getNextStream, stepping one position back and answering on the handler thread.
     */
    fun getPrevStream(stream: StreamInfo, callback: (s: com.garmefen.play.data.realm.model.Stream?) -> Unit) {
        realmHandler?.post {
            val parent = realm?.where(com.garmefen.play.data.realm.model.Channel::class.java)
                    ?.equalTo("id", stream.channelId)
                    ?.findFirst()
            if (parent?.streams != null) {
                var pos = 0
                for (i in 0 until parent.streams!!.size) {
                    if (parent.streams!![i]!!.id.equals(stream.id)) {
                        pos = i
                    }
                }

                // Example: streams [a, b, c] with current b gives pos 1, then 0, so a is returned;
                // current a, or an id that matches nothing, gives -1 and null.
                pos--
                if (pos >= 0) {
                    callback(parent.streams!![pos]!!)
                } else {
                    callback(null)
                }
            } else {
                callback(null)
            }
        }
    }

    // refresh from API
    fun refreshChannel(channelId: String) {
        // executeTransactionAsync needs a thread with a Looper, which the computation thread
        // lacks, so the write is posted to realmHandler first.
        Profiler.instance.start("$TAG:refreshChannel")
        val disposable = channelsApi.service?.getChannel(channelId)?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.computation())?.subscribe(
                { c ->
                    realmHandler?.post {
                        realm?.executeTransactionAsync(Realm.Transaction { realm ->
                            val station = StationsManager.instance.updateStation(c.station!!, realm!!)
                            val channel = updateChannel(c, realm)
                            addChannelToStation(channel, station)
                        })
                    }
                },
                { error -> Log.w(TAG, "refreshChannel:$channelId failed", error) })
        if (disposable != null) {
            subscriptions?.add(disposable)
        }
        Profiler.instance.end("$TAG:refreshChannel")
    }

    /**
     * Unlike refreshChannel this uses the caller's Realm and observes on the main thread, whose
     * looper lets executeTransactionAsync be called directly.
     */
    fun refreshChannelOnUIThread(channelId: String, realm: Realm, callbackSuccess: () -> Unit) {
        Profiler.instance.start("$TAG:refreshStation:$channelId")
        val disposable = channelsApi.service?.getChannel(channelId)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                { c ->
                    Log.d(TAG, "refreshChannelOnUIThread from server")
                    realm.executeTransactionAsync(Realm.Transaction { realm ->
                        val channel = updateChannel(c, realm)
                        // A channel without a station is still saved but left unlinked.
                        c?.station?.let {
                            val station = StationsManager.instance.updateStation(it, realm)
                            addChannelToStation(channel, station)
                        }
                    }, Realm.Transaction.OnSuccess {
                        // callbackSuccess runs after a successful write and also after a network
                        // error, so the caller can stop waiting; a failed transaction has no error
                        // handler and does not call it.
                        callbackSuccess()
                    })
                },
                { error ->
                    Log.w(TAG, "refreshStation failed", error)
                    callbackSuccess()
                })
        if (disposable != null) {
            subscriptions?.add(disposable)
        }
        Profiler.instance.end("$TAG:refreshStation:$channelId")
    }

    /**
     * Replaces the local favorite set with the server's: returned channels are flagged and saved,
     * and previously flagged channels missing from the response are cleared.
     */
    fun refreshFavorites() {
        Log.d(TAG, "refreshFavorites")
        val disposable = favoritesApi.service?.getFavoriteChannels()?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.computation())?.subscribe(
                { favorites ->
                    realmHandler?.post {
                        realm?.executeTransactionAsync(Realm.Transaction { realm ->
                            val favoriteChannels = ArrayList<com.garmefen.play.data.realm.model.Channel>()
                            val favoriteStations = ArrayList<com.garmefen.play.data.realm.model.Station>()

                            // update stations referenced in channels
                            for (station in favorites.stations) {
                                favoriteStations.add(StationsManager.instance.updateStation(station, realm))
                            }

                            // sync each favorite to database
                            for (channel in favorites.channels) {

                                // The flag is set before updateChannel so channel.favorite is
                                // already true when updateChannel passes it to updateStream, which
                                // then marks new or changed non-video streams for Wi-Fi download.
                                setFavoriteChannelStatus(channel, realm)

                                val realmChannel = updateChannel(channel, realm)
                                favoriteChannels.add(realmChannel)
                                var fstation: com.garmefen.play.data.realm.model.Station? = null

                                // find station in local station list
                                for (station in favoriteStations) {
                                    if (station.id == channel.stationId) {
                                        fstation = station
                                        break
                                    }
                                }
                                // If no returned station matches, fstation stays null and
                                // addChannelToStation does nothing.
                                addChannelToStation(realmChannel, fstation)
                            }

                            // update favorite flag on other channels
                            var updatedResults: RealmResults<com.garmefen.play.data.realm.model.Channel>? = realm.where(com.garmefen.play.data.realm.model.Channel::class.java).equalTo("favorite", true)?.findAll()
                            // Example: locally flagged {A, B} and a response of {B, C} leave only
                            // A in toUpdate, so A loses its favorite flag.
                            val toUpdate = updatedResults?.filter { local -> favorites.channels.find { local.id.equals(it.id) } == null }

                            toUpdate?.forEach {
                                it.favorite = false
                            }
                        })
                    }
                },
                { error -> Log.w(TAG, "refreshFavorites failed", error) })
        if (disposable != null) {
            subscriptions?.add(disposable)
        }
    }

    /**
     * Creates a bare channel row holding only the id when none exists, so the later updateChannel
     * call finds it instead of creating it.
     */
    internal fun setFavoriteChannelStatus(c: Channel, realm: Realm) {
        val channel = realm.where(com.garmefen.play.data.realm.model.Channel::class.java)
                ?.equalTo("id", c.id)?.findFirst()
                ?: realm.createObject(com.garmefen.play.data.realm.model.Channel::class.java, c.id)

        if (!channel.favorite) {
            channel.favorite = true
        }
    }


    /**
     * A null contentType refreshes the general list; the VIDEO enum's string refreshes the video
     * list, and any other value follows the general path for resetting.
     */
    fun refreshRecommended(contentType:String? = null) {
        Log.d(TAG, "refreshRecommended")
        val disposable = StationsManager.instance.repository?.getRecommendedChannels(contentType)?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.computation())?.subscribe(
                { resources ->
                    realmHandler?.post {
                        realm?.executeTransactionAsync(Realm.Transaction { realm ->

                           Profiler.instance.start("ChannelsManager:refreshRecommendedTransaction")

                            Log.d(TAG, "got ${resources.stations.size} stations and ${resources.channels.size} channels")

                            val channelsList = ArrayList<com.garmefen.play.data.realm.model.Channel>()
                            val stationsList = ArrayList<com.garmefen.play.data.realm.model.Station>()

                            // update stations referenced in channels
                            for (station in resources.stations) {
                                stationsList.add(StationsManager.instance.updateStation(station, realm))
                            }

                            // sync each channel to database
                            var order = 0
                            for (channel in resources.channels) {
                                val realmChannel = updateChannel(channel, realm)
                                channelsList.add(realmChannel)

                                addChannelToStation(realmChannel, stationsList.firstOrNull { it.id == channel.stationId })

                                // update recommended flag
                                realmChannel.recommendedOrder = order
                                // Only channels with video content also get a video rank, so
                                // general and video lists can be told apart by
                                // recommendedVideoOrder.
                                if(realmChannel.hasVideoContentType())
                                    realmChannel.recommendedVideoOrder = order

                                order++
                            }

                            // update recommended flag on other channels
                            var updatedResults: RealmResults<com.garmefen.play.data.realm.model.Channel>? =null
                            // For a general refresh only channels with no video rank are
                            // candidates for reset, so a general refresh leaves the video list
                            // untouched.
                            if(contentType == com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString())
                                updatedResults = realm.where(com.garmefen.play.data.realm.model.Channel::class.java).greaterThan("recommendedVideoOrder", -1)?.findAll()
                            else
                                updatedResults = realm.where(com.garmefen.play.data.realm.model.Channel::class.java).greaterThan("recommendedOrder", -1)?.equalTo("recommendedVideoOrder",-1)?.findAll()

                            val toUpdate = updatedResults?.filter { local -> resources.channels.find { local.id.equals(it.id) } == null }

                            // A video refresh resets only the video order; a general one resets the
                            // general order (its channels have no video order).
                            toUpdate?.forEach {
                                if (contentType != com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString())
                                    it.recommendedOrder = -1
                                it.recommendedVideoOrder = -1
                            }

                            Profiler.instance.end("ChannelsManager:refreshRecommendedTransaction")
                        })
                    }
                },
                { error -> Log.w(TAG, "refreshRecommended failed", error) })
        if (disposable != null) {
            subscriptions?.add(disposable)
        }
    }

    // update realm channel with remote data and return it
    fun updateChannel(c: Channel, realm: Realm): com.garmefen.play.data.realm.model.Channel {
        // Looks the channel up by primary key and creates it when absent, so this method always
        // returns a managed row inside the caller's transaction.
        var channel = realm.where(com.garmefen.play.data.realm.model.Channel::class.java)
                ?.equalTo("id", c.id)
                ?.findFirst()
                ?: realm.createObject(com.garmefen.play.data.realm.model.Channel::class.java, c.id)

        if (channel.updateWithRemoteData(c)) {
            Log.d(TAG, "update channel ${channel.id}")
        }

        // A null or empty remote stream list leaves the local streams as they are rather than
        // clearing them.
        if (!c.streams.isNullOrEmpty()) {
            realm.let {
                // insert missing streams
                var refreshOrder = false
                if (channel.streams == null)
                    channel.streams = RealmList()

                // updateStream only upserts Stream rows; adding them to channel.streams happens in
                // the position loop below.
                for (stream in c.streams) {
                    updateStream(stream, realm, channel.favorite)
                }

                // check positions and delete streams that do not exists anymore
                for ((position, stream) in c.streams.withIndex()) {
                    val streamRealm = realm.where(com.garmefen.play.data.realm.model.Stream::class.java)
                            .equalTo("id", stream.id)
                            .findFirst()
                    // A stream not yet in the list has index -1, so the remove does nothing and
                    // the add inserts it; this is how new streams get linked.
                    if (channel.streams!!.indexOf(streamRealm) != position) {
                        // update position
                        Log.d(TAG, "update stream position")
                        channel.streams!!.remove(streamRealm)
                        channel.streams!!.add(position, streamRealm)
                        refreshOrder = true
                    }
                }

                // After the loop the first positions hold exactly the remote streams in remote
                // order, so anything beyond is stale. Example: local [a, b, c], remote [c, a]: c
                // moves to 0 giving [c, a, b], a already sits at 1, then b is trimmed.
                while (channel.streams!!.size > c.streams.size) {
                    Log.d(TAG, "remove deleted stream")
                    channel.streams!!.removeAt(channel.streams!!.size - 1)
                    refreshOrder = true
                }

                if (refreshOrder) {
                    Log.d(TAG, "update streams in channel ${channel.id}")
                }
            }
        }

        return channel
    }

    @JvmOverloads
    fun updateStream(s: Stream, realm: Realm, favoriteChannel:Boolean = false): com.garmefen.play.data.realm.model.Stream {
        var stream = realm.where(com.garmefen.play.data.realm.model.Stream::class.java)
                ?.equalTo("id", s.id)
                ?.findFirst()
        if (stream == null) {
            Log.d(TAG, "insert stream ${s.id}")
            stream = realm.createObject(com.garmefen.play.data.realm.model.Stream::class.java, s.id)
        }
        // Writes and flags are applied only when updateWithRemoteData reports a change, so an
        // unchanged stream keeps its current Wi-Fi download state.
        if (stream.updateWithRemoteData(s)) {
            realm.insertOrUpdate(stream)

            // flag for wifi download only on favorite channels
            if(favoriteChannel && !Utils.isVideo(stream)) {
                stream.waitingWifiToBeDownloaded = true
            }

            Log.d(TAG, "updateStream - with name ${stream.name} wifi download status is: ${stream.waitingWifiToBeDownloaded}")
        }
        return stream
    }


    // set remote favorite status at API
    fun setFavoriteStatus(id: String, favorite: Boolean) {
        Log.d(TAG, "setFavoriteStatus $id $favorite")
        if (favorite) {
            val disposable = favoritesApi.service?.addFavoriteChannel(id)?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.computation())?.subscribe(
                    { channel ->
                        onFavoriteStatusUpdated(id, favorite)
                    },
                    { error -> Log.e(TAG, "error adding channel favorite", error) })
            if (disposable != null) {
                subscriptions?.add(disposable)
            }
        } else {
            val disposable = favoritesApi.service?.deleteFavoriteChannel(id)?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.computation())?.subscribe(
                    {
                        onFavoriteStatusUpdated(id, favorite)
                    },
                    { error -> Log.e(TAG, "error removing channel favorite", error) })
            if (disposable != null) {
                subscriptions?.add(disposable)
            }
        }
    }

    /**
     * The API result arrives on the computation scheduler, which has no Looper, so the write hops
     * to realmHandler before starting the async transaction.
     */
    private fun onFavoriteStatusUpdated(id: String, favorite: Boolean) {
        realmHandler?.post {
            realm?.executeTransactionAsync(Realm.Transaction { realm ->
                updateChannelFavoriteFlag(id, favorite, realm)
            })
        }
    }

    // check if channel linked to station and add it if missing
    fun addChannelToStation(channel: com.garmefen.play.data.realm.model.Channel?, station: com.garmefen.play.data.realm.model.Station?) {
        Log.d(TAG, "before: station ${station?.id} has ${station?.channels?.size} channels")
        var pos = -1
        if (station?.channels != null && station.channels!!.size > 0) {
            pos = station.channels!!.indexOfFirst { it.id == channel?.id }
        }
        if (pos > -1) {
            Log.d(TAG, "channel ${channel?.id} already linked to station ${station?.id}")
        } else {
            Log.d(TAG, "add channel ${channel?.id} to station ${station?.id}")
            station?.channels?.add(channel)
        }
        Log.d(TAG, "after: station ${station?.id} has ${station?.channels?.size} channels")
    }


    // update local favorite flag of a channel
    internal fun updateChannelFavoriteFlag(id: String, favorite: Boolean, realm: Realm) {
        val channel = realm.where(com.garmefen.play.data.realm.model.Channel::class.java)?.equalTo("id", id)?.findFirst()
        if(channel != null && channel.favorite != favorite) {
            channel.favorite = favorite
        }
    }

    /**
     * Fetches only when no channel has a general recommended rank; the check ignores
     * recommendedVideoOrder, so the video list is fetched only together with a general one.
     */
    fun preloadRecommended() {
        realmHandler?.post {
            val channelsRecommended = realm?.where(com.garmefen.play.data.realm.model.Channel::class.java)?.greaterThan("recommendedOrder", -1)?.findAll()
            if (channelsRecommended == null || channelsRecommended.isEmpty()) {
                refreshRecommended()
                if(ApplicationsManager.INSTANCE.hasVideoTab()) // also preload recommended video channels
                    refreshRecommended(com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString())
            }
        }
    }
}
