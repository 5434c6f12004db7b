/*
 * Keeps a singleton's local Realm copy of stations in step with the stations and favorites web
 * services. Each refresh fetches on the io scheduler and hands the result to a dedicated
 * HandlerThread, which owns the shared `realm` and writes through async transactions.
 * `updateStation` merges one remote station, with its channel order and live streams, and the bulk
 * refreshes reuse it before clearing flags on stations missing from the response. `initialize`
 * must run first: it creates the thread, the Realm, the repository and the disposable container,
 * and every write is skipped while `realmHandler` or `realm` is still null.
 */
package com.garmefen.play.data.station

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.api.FavoritesApi
import com.garmefen.play.api.StationsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Station as WSStation
import com.garmefen.play.model.UserStation

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList

/**
 * Only the companion's `instance` is ever built, because the constructor is private.
 */
class StationsManager private constructor() {

    private val stationsApi = ANRetrofit(Common.instance.apiUrl, StationsApi::class.java)
    private val favoritesApi = ANRetrofit(Common.instance.apiUrl, FavoritesApi::class.java)

    /**
     * Stays null until `initialize`; disposables created before that are not tracked, since
     * `subscriptions?.add` does nothing on null.
     */
    private var subscriptions: CompositeDisposable? = null
    private var stationsRepository: IStationsRepository? = null
    /**
     * Holds the latest `refreshRecommended` subscription, so the next call can dispose it and only
     * the newest request delivers a list.
     */
    private var recommendedDisposable: Disposable? = null

    val repository: IStationsRepository?
        get() = stationsRepository

    /**
     * Realm instances are bound to the thread that opened them, so `realm` is only created and
     * used inside runnables posted to this handler's looper.
     */
    var realmHandler: Handler? = null
    var realm: Realm? = null
    /**
     * Delay for the database work in `refreshAll`; it starts at 0 and nothing in this class
     * assigns it again.
     */
    private var REFRESH_DELAY_MILLIS: Long = 0

    companion object {
        val TAG: String = StationsManager::class.java.simpleName
        val instance = StationsManager()
        /**
         * Renamed for the JVM because a `getInstance()` function would clash with the getter
         * generated for the `instance` property.
         */
        @JvmName("instanceOf") fun getInstance() = instance
    }

    fun initialize() {
        Profiler.instance.start(TAG + ":init")
        // The null check keeps repeated calls from starting a second thread, but the repository
        // and the disposable container are replaced on every call.
        if (realmHandler == null) {
            val ht = HandlerThread(TAG)
            ht.start()
            realmHandler = Handler(ht.looper)
            // The Realm is opened asynchronously, but the handler runs messages in order, so any
            // runnable posted after this one already sees `realm` set.
            realmHandler?.post ({
                realm = RealmManager.instance.newRealmInstance()
            })
        }
        // The return values of these three calls are discarded and nothing subscribes to them.
        stationsApi.getService()?.getStation(null, null)
        stationsApi.getService()?.list(null)
        favoritesApi.getService()?.getFavoriteStations()
        stationsRepository = IStationsRepository.Factory.getStationsRepository()
        subscriptions = CompositeDisposable()
        Profiler.instance.end(TAG + ":init")
    }

    /**
     * Reports true from inside the async transaction block, after `updateStation` but before the
     * commit. It reports false when the request fails. If `realmHandler` or `realm` is null, or
     * the update throws, the callback is never called.
     */
    fun refreshStation(stationId: String, callbackSuccess: ((Boolean) -> Unit)) {
        Profiler.instance.start(TAG + ":refreshStation:" + stationId)
        stationsApi.getService()
            ?.getStation(stationId, ProfileManager.instance.carrier)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({
                realmHandler?.post({
                    realm?.executeTransactionAsync({ localRealm ->
                        updateStation(it, localRealm)
                        callbackSuccess(true)
                    })
                })
            }, {
                Log.w(TAG, "refreshStation failed", it)
                callbackSuccess(false)
            })?.let { subscriptions?.add(it) }
        Profiler.instance.end(TAG + ":refreshStation:" + stationId)
    }

    /**
     * Answers at once from the caller's Realm when the station is cached, then still refreshes it
     * from the server without calling back again. Results are observed on the main thread, and the
     * async transaction needs the passed Realm to live on a looper thread, usually the UI thread.
     */
    fun refreshStationOnUIThread(stationId: String, realm: Realm, callbackSuccess: () -> Unit) {
        Profiler.instance.start(TAG + ":refreshStation:" + stationId)
        var result = realm.where(Station::class.java)?.equalTo("id", stationId)?.findFirst()
        if (result != null) {
            Log.d(TAG, "refreshStationOnUIThread from realm")
            callbackSuccess()
        }
        // True only on a cache miss, so the callback runs at most once: from the cache, after the
        // server copy is committed, or after a failed request.
        val shouldCallCallback = result == null
        stationsApi.getService()
            ?.getStation(stationId, ProfileManager.instance.carrier)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ station ->
                Log.d(TAG, "refreshStationOnUIThread from server")
                realm.executeTransactionAsync(
                    Realm.Transaction {
                        updateStation(station, it)
                    },
                    Realm.Transaction.OnSuccess {
                        if (shouldCallCallback) {
                            callbackSuccess()
                        }
                    }
                )
            }, {
                Log.w(TAG, "refreshStation failed", it)
                // The callback also runs on failure, unless the cached copy was already reported.
                if (shouldCallCallback) {
                    callbackSuccess()
                }
            })?.let { subscriptions?.add(it) }
        Profiler.instance.end(TAG + ":refreshStation:" + stationId)
    }

    /**
     * Same merge, but into the shared `realm`, throwing when it has not been opened yet.
     */
    private fun updateStation(s: WSStation) {
        val localRealm = realm
        if (localRealm == null) {
            throw NullPointerException()
        }
        else {
            updateStation(s, localRealm)
        }
    }

    /**
     * Must run inside a write transaction, because it may call `createObject`. It finds or creates
     * the Station by id, copies the remote fields, then mirrors the remote channel and live stream
     * lists in order. It returns the managed object.
     */
    fun updateStation(s: WSStation, realm: Realm, minimalData: Boolean = false) : Station {
        var result = realm.where(Station::class.java)?.equalTo("id", s.id)?.findFirst()
        Log.d(TAG, "updateStation " + s.id+" remoteSize="+s.channels.size+" dbSize=" +result?.channels?.size)
        if (result == null) {
            Log.d(TAG, "createStation " + s.id)
            result = realm.createObject(Station::class.java, s.id)
        }
        // The Boolean from the update methods only decides whether this log line is written.
        if (result?.let { if (minimalData) it.updateWithRemoteMinimalData(s) else it.updateWithRemoteData(s) } == true) {
            Log.d(TAG, "updateStation " + s.id)
        }

        // A null or empty remote channel list leaves the stored channels untouched, so a response
        // without channels never clears them.
        s.channels?.let { list ->
            if (!list.isEmpty()) {
                if (result?.channels == null) {
                    result?.channels = RealmList()
                }
                // Channels are upserted before reordering, so the id lookup below finds a managed
                // Channel for every remote entry.
                list.forEach { ws ->
                    ChannelsManager.instance.updateChannel(ws, realm)
                }
                var modified = false
                // Moves each channel to its remote index. Stored [A,B,C] with remote [B,A]: at
                // index 0, B sits at 1, so it is removed and reinserted at 0, giving [B,A,C]; A is
                // already at 1. The trim below then drops C.
                list.forEachIndexed { index, ws ->
                    var newChannel = realm.where(Channel::class.java)?.equalTo("id", ws.id)?.findFirst()
                    if (result?.channels?.indexOf(newChannel) != index) {
                        Log.d(TAG, "update channel position")
                        result?.channels?.remove(newChannel)
                        result?.channels?.add(index, newChannel)
                        modified = true
                    }
                }
                Log.d(TAG, "remoteSize="+list.size+" dbSize="+result?.channels?.size)
                // After the reorder, the first list.size entries match the remote order, so
                // anything left over sits at the tail and is cut from the end. Removing from a
                // RealmList only drops the link.
                while (result?.channels!!.size > list.size) {
                    Log.d(TAG, "remove deleted channel")
                    result?.channels?.removeAt(result?.channels!!.size - 1)
                    modified = true
                }
                if (modified) {
                    Log.d(TAG, "station " + s.id + " channels updated")
                }
            }
        }

        // Live streams are upserted and collected, missing ones are appended, then all are
        // reordered and trimmed like channels. Stored [L1] with remote [L2,L1] appends L2 to give
        // [L1,L2], then moves L2 to index 0.
        s.liveStreams?.let { list ->
            if (!list.isEmpty()) {
                val newRealmLives = ArrayList<Stream>()
                list.forEach { ws ->
                    var stream = ChannelsManager.instance.updateStream(ws, realm)
                    newRealmLives.add(stream)
                    // Compares `== false` because the call yields null when `liveStreams` is null,
                    // and then nothing is added.
                    if (result?.liveStreams?.any { it.id == stream.id } == false) {
                        Log.d(TAG, "add live to station")
                        result?.liveStreams?.add(stream)
                    }
                }
                list.forEachIndexed { index, ws ->
                    val realmStream = newRealmLives.firstOrNull { it.id == ws.id }
                    // Positions are matched by id rather than by object identity, because the
                    // stream objects in `newRealmLives` come from `updateStream`.
                    val currentIndex = result?.liveStreams!!.indexOfFirst { it.id == realmStream!!.id }
                    if (currentIndex != index) {
                        Log.d(TAG, "reorder live in station")
                        result?.liveStreams?.remove(realmStream)
                        result?.liveStreams?.add(index, realmStream)
                    }
                }
                while (result?.liveStreams!!.size > list.size) {
                    Log.d(TAG, "delete extra lives from station")
                    result?.liveStreams?.removeAt(result?.liveStreams!!.size-1)
                }
            }
        }

        return result!!
    }

    internal fun updateStationFavoriteFlag(id: String, favorite: Boolean, realm: Realm?) {
        var result = realm?.where(Station::class.java)?.equalTo("id", id)?.findFirst()
        // A missing station is left alone; the flag is written only when it actually changes.
        if (result != null && result.favorite != favorite) {
            result.favorite = favorite
            realm?.insertOrUpdate(result)
        }
    }

    /**
     * A recommendedOrder of -1 means not recommended: `refreshRecommended` and
     * `preloadRecommended` only treat values above -1 as recommended.
     */
    internal fun updateStationRecommendedOrder(id: String, recommendedOrder: Int, realm: Realm?) {
        var result = realm?.where(Station::class.java)?.equalTo("id", id)?.findFirst()
        if (result == null || result.recommendedOrder != recommendedOrder) {
            result?.recommendedOrder = recommendedOrder
            realm?.insertOrUpdate(result)
        }
    }

    /**
     * Upserts every station in the server's favorites list and sets its flag. It then clears the
     * flag on stored favorites missing from the response, so an empty response unflags them all.
     * Failures are only logged.
     */
    fun refreshFavorites() {
        Profiler.instance.start(TAG + ":refreshFavorites")
        favoritesApi.getService()
                ?.getFavoriteStations()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.computation())
                ?.subscribe({ list ->
                    realmHandler?.post({
                        realm?.executeTransactionAsync({ localRealm ->
                            list.forEach { it ->
                                updateStation(it, localRealm)
                                updateStationFavoriteFlag(it.id!!, true, localRealm)
                            }
                            localRealm.where(Station::class.java)?.equalTo("favorite", true)?.findAll()?.let { all ->
                                all.filter { station -> list.all { station.id != it.id } }.forEach { deleted ->
                                    updateStationFavoriteFlag(deleted.id!!, false, localRealm)
                                }
                            }
                        })
                    })
                }, {
                    Log.w(TAG, "refreshFavorites failed")
                })?.let { subscriptions?.add(it) }
        Profiler.instance.end(TAG + ":refreshFavorites")
    }

    /**
     * Each recommended station's list index becomes its recommendedOrder: with [X,Y], X gets 0 and
     * Y gets 1, and a stored Z with order 3 drops to -1. The previous subscription is disposed
     * first, though a list already posted to the realm thread still gets written.
     */
    fun refreshRecommended(contentType: String? = null, callbackSuccess: (() -> Unit)? = null) {
        Profiler.instance.start(TAG + ":refreshRecommended")
        recommendedDisposable?.dispose()
        stationsRepository?.getRecommendedStations(contentType)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.computation())
                ?.subscribe({ list ->
                    Log.d(TAG, "got "+ list.size + " recommended stations")
                    // An empty list triggers the callback early; the transaction still runs and
                    // resets every stored recommendedOrder to -1. A filled list calls back once
                    // its orders are stored.
                    if (list == null || list.isEmpty()) {
                        if (callbackSuccess != null) {
                            callbackSuccess()
                        }
                    }
                    realmHandler?.post({
                        realm?.executeTransactionAsync({ localRealm ->
                            Log.d(TAG, "update recommended in db")
                            list.forEachIndexed { index, station ->
                                updateStation(station, localRealm)
                                updateStationRecommendedOrder(station.id!!, index, localRealm)
                            }
                            localRealm.where(Station::class.java)?.greaterThan("recommendedOrder", -1)?.findAll()?.let { all ->
                                all.filter { station -> list.all { station.id != it.id } }.forEach { deleted ->
                                    updateStationRecommendedOrder(deleted.id!!,-1, localRealm)
                                }
                            }
                        }, { if (list.isNotEmpty()) callbackSuccess?.invoke() })
                    })
                }, {
                    Log.w(TAG, "refreshRecommended failed", it)
                })?.let {
                    subscriptions?.add(it)
                    recommendedDisposable = it
                }
        Profiler.instance.end(TAG + ":refreshRecommended")
    }

    /**
     * Calls the server first and changes the local favorite flag only after it succeeds. On
     * failure the error is logged and the stored flag stays as it was.
     */
    fun setFavoriteStatus(id: String, favorite: Boolean) {
        Log.d(TAG, "setFavoriteStatus " + id + " " + favorite)
        Profiler.instance.start(TAG + ":setFavoriteStatus")
        if (favorite) {
            favoritesApi.getService()
                    ?.addFavoriteStation(id)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.computation())
                    ?.subscribe({
                        onFavoriteStatusUpdated(id, favorite)
                    }, {
                        Log.e(TAG, "error adding favorite", it)
                    })?.let { subscriptions?.add(it) }
        } else {
            favoritesApi.getService()
                    ?.deleteFavoriteStation(id)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.computation())
                    ?.subscribe ({
                        onFavoriteStatusUpdated(id, favorite)
                    }, {
                        Log.e(TAG, "error removing favorite", it)
                    })?.let { subscriptions?.add(it) }
        }
        Profiler.instance.end(TAG + ":setFavoriteStatus")
    }

    /**
     * Writes the flag on the realm thread; `updateStationFavoriteFlag` skips stations that are not
     * stored.
     */
    private fun onFavoriteStatusUpdated(id: String, favorite: Boolean) {
        realmHandler?.post({
            realm?.executeTransactionAsync({ localRealm ->
                updateStationFavoriteFlag(id, favorite, localRealm)
            })
        })
    }

    /**
     * Runs on the realm thread and starts a recommended refresh only when no stored station has an
     * order above -1, or when `realm` is still null.
     */
    fun preloadRecommended() {
        realmHandler?.post({
            val list = realm?.where(Station::class.java)?.greaterThan("recommendedOrder", -1)?.findAll()
            if (list == null || list.isEmpty()) {
                refreshRecommended()
            }
        })
    }

    /**
     * Returns the raw list stream, with no schedulers set and no writes to Realm.
     */
    fun listStations() = stationsApi.getService()?.list(null)

    /**
     * The returned Completable is set to subscribe on io, but the upload only starts when the
     * caller subscribes.
     */
    fun uploadStation(userStation: UserStation): Completable? {
        return stationsApi.getService()?.addNewStation(userStation)?.subscribeOn(Schedulers.io())
    }

    /**
     * Unlike the other refreshes, this one observes on the main thread and then posts with
     * REFRESH_DELAY_MILLIS to the realm thread. There it opens a default Realm and runs a
     * synchronous transaction, instead of using the shared `realm`'s async path.
     */
    fun refreshAll() {
        Profiler.instance.start(TAG + ":refreshAll")
        stationsApi.getService()
                ?.list(null)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ list ->
                    Log.d(TAG, "got "+list.size + " all stations")
                    // An empty response returns here, so it never reaches the step that deletes
                    // every stored station missing from the list.
                    if (list.isEmpty()) return@subscribe
                    // `postDelayed` yields false if the handler's looper is quitting and null when
                    // there is no handler; the value is only logged.
                    val success = realmHandler?.postDelayed({
                        Log.d(TAG, "update in db "+list.size)
                        // `use` closes this Realm instance when the block ends, even if the
                        // transaction throws.
                        Realm.getDefaultInstance().use { realmInstance ->
                            realmInstance.executeTransaction {
                                Log.d(TAG, "refresh is performing....")
                                list.forEach { listRemote ->
                                    updateStation(listRemote, realmInstance)
                                }
                                // Calls the model's `delete()` on every stored station whose id is
                                // missing from the server list.
                                realm?.where(Station::class.java)?.findAll()?.let { all ->
                                    all.filter { station -> list.all { station.id != it.id } }.forEach { deleted ->
                                        deleted.delete()
                                    }
                                }
                                // For each station flagged deleted, calls `delete()` on its
                                // channels, on those channels' streams that are not downloaded,
                                // and on its live streams.
                                val results = realm?.where(Station::class.java)?.equalTo("deleted", true)?.findAll()
                                results?.let {
                                    for (result in it) {
                                        result.channels?.let {
                                            for (channel in it) {
                                                channel.streams?.let {
                                                    // downloaded streams are kept
                                                    val filtered = it.filterTo(ArrayList(), { DownloadManager.instance.isStreamDownloaded(it) == false })
                                                    for (stream in filtered) {
                                                        stream.delete()
                                                    }
                                                }
                                                channel.delete()
                                            }
                                        }
                                        result.liveStreams?.let {
                                            for (live in it) {
                                                live.delete()
                                            }
                                        }
                                    }
                                }
                                // Finally removes every Stream, Channel and Station whose
                                // `deleted` field is true, in that order.
                                realm?.where(Stream::class.java)?.equalTo("deleted", true)?.findAll()?.deleteAllFromRealm()
                                realm?.where(Channel::class.java)?.equalTo("deleted", true)?.findAll()?.deleteAllFromRealm()
                                realm?.where(Station::class.java)?.equalTo("deleted", true)?.findAll()?.deleteAllFromRealm()
                            }
                        }
                    }, REFRESH_DELAY_MILLIS)
                    Log.d(TAG, "Success realm handler posted : " + success + "....")
                }, {
                    Log.w(TAG, "refreshAll failed", it)
                })?.let { subscriptions?.add(it) }
        Profiler.instance.end(TAG + ":refreshAll")
    }

    /**
     * Lists the stations under one tag, fetched on io and delivered on the main thread; nothing is
     * stored in Realm.
     */
    fun getStationsByTag(tagId: String): Observable<List<WSStation>>? {
        return stationsApi.getService()
                ?.list(tagId)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Builds "city, country" from the valid parts, then adds four spaces and a show count when
     * showCount is above 0. For example, city "Paris", country "France" and 3 shows give "Paris,
     * France    " plus the an_shows_count string with %@ replaced by 3. An invalid city leaves
     * just "France".
     */
    fun generateStationInfo(station: WSStation) : String {
        var info = ""

        station.city?.apply {
            if (this.isValidStationName()) {
                info += station.city
            }
        }

        station.country?.apply {
            if (this.isValidStationName()) {
                info += if (info.length > 0) ", $this" else this
            }
        }

        station.showCount?.apply {
            if (this > 0) {
                info += "    "
                info += if (this == 1) {
                    StringsManager.instance.getString(R.string.an_one_show)
                } else {
                    StringsManager.instance.getString(R.string.an_shows_count).replace("%@", "" + this, false)
                }
            }
        }
        return info
    }

    /**
     * Valid when the text holds at least one ASCII letter and is not "Unknown" in any case, so
     * "123" and "unknown" are both rejected.
     */
    private fun String.isValidStationName() = this.matches(Regex(".*[A-Za-z].*")) && !this.equals("Unknown", true)
}
