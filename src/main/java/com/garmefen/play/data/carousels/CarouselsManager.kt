/*
 * Keeps a local Realm copy of remote carousels in sync with the carousels API, one request per
 * context. initialize starts a single background HandlerThread, opens a Realm on it, then triggers
 * refreshCarousels. Each API response arrives on an RxJava io thread and is handed to that handler
 * thread, where one transaction upserts every carousel with its stations, channels and streams.
 * The transaction also reorders linked items to match the remote order, trims extra links and
 * deletes local carousels of that context that the response no longer lists. initialize must run
 * first, or responses are dropped because the handler is null.
 */
package com.garmefen.play.data.carousels

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import com.garmefen.play.Common
import com.garmefen.play.api.CarouselsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.model.Carousel
import com.garmefen.play.ui.CountryUtils

import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList

import com.garmefen.play.data.realm.model.Carousel as RealmCarousel
import com.garmefen.play.data.realm.model.Channel as RealmChannel
import com.garmefen.play.data.realm.model.Station as RealmStation
import com.garmefen.play.data.realm.model.Stream as RealmStream

class CarouselsManager private constructor() {

    /**
     * Built once per manager from Common.instance.apiUrl; loadCarousels force-unwraps its service.
     */
    val carouselsApi: ANRetrofit<CarouselsApi> = ANRetrofit(
        Common.instance.apiUrl, CarouselsApi::class.java
    )
    /**
     * Handler and Realm are set together by initialize; the Realm is only touched inside runnables
     * posted to this handler, keeping every access on the thread that opened it.
     */
    var realmHandler: Handler? = null
    var realm: Realm? = null

    fun initialize() {
        // Repeated initialize calls reuse the existing thread and Realm but still trigger a fresh
        // refresh.
        if (realmHandler == null) {
            val realmHandlerThread = HandlerThread(TAG)
            realmHandlerThread.start()
            realmHandler = Handler(realmHandlerThread.looper)
            // The Realm is opened inside a posted runnable so it belongs to the looper thread. The
            // looper runs messages in order, so this runs before any transaction posted later.
            realmHandler!!.post {
                realm = RealmManager.instance.newRealmInstance()
            }
        }
        refreshCarousels()
    }

    /**
     * Get all carousels data
     */
    fun refreshCarousels() {
        loadCarousels(Carousel.ContextEnum.EXPLORER.toString())
        loadCarousels(Carousel.ContextEnum.HOME.toString())
        // The VIDEO context is fetched only when ApplicationsManager reports a video tab;
        // otherwise its local carousels are neither refreshed nor pruned.
        if( ApplicationsManager.INSTANCE.hasVideoTab() ){
            loadCarousels(Carousel.ContextEnum.VIDEO.toString())
        }
    }

    private fun loadCarousels(context: String?) {
        // The country argument comes from the profile's ISO code and name. Both subscribe and
        // observe use the io scheduler, so the success callback runs off the main thread before
        // being posted to the Realm thread.
        carouselsApi.service!!.getCarousels(context, null, CountryUtils.getNameByIso(ProfileManager.instance.countryIso, ProfileManager.instance.countryName)).subscribeOn(
            Schedulers.io()
        ).observeOn(
            Schedulers.io()
        ).subscribe({ remoteCarousels: List<Carousel> ->
            Log.v(TAG, "explore carousels loaded $remoteCarousels")
            // Safe calls mean a response that arrives before initialize, or before the Realm is
            // opened, is discarded without error.
            realmHandler?.post {
                realm?.executeTransaction { localRealm: Realm ->
                    for (remoteCarousel in remoteCarousels) {
                        updateCarousel(remoteCarousel, localRealm)
                    }
                    //delete no existing carousels
                    val carouselsToRemove = localRealm.where(RealmCarousel::class.java)?.equalTo("context", context)?.findAll()?.filter { realmCarousel ->
                        remoteCarousels.none() { remoteCarousel -> remoteCarousel.id == realmCarousel.id }
                    }
                    // Pruning is limited to the same context and matches by id: local HOME
                    // carousels A, B, C with a remote list of A, C delete B. An empty remote list
                    // deletes every local carousel of that context.
                    carouselsToRemove?.forEach { obj: RealmCarousel -> obj.deleteFromRealm() }
                }
            }
        }) { error: Throwable -> Log.e(TAG, "error loading $context carousels " + error.message) }
    }

    fun updateCarousel(remoteCarousel: Carousel, realm: Realm) : RealmCarousel {
        // Upsert by primary key: an existing carousel is updated in place, otherwise a new one is
        // created with the remote id.
        var realmCarousel = realm.where(RealmCarousel::class.java)?.equalTo("id", remoteCarousel.id)?.findFirst()
        if (realmCarousel == null) {
            realmCarousel = realm.createObject(RealmCarousel::class.java, remoteCarousel.id)
        }
        realmCarousel?.updateWithRemoteData(remoteCarousel)
        Log.v("Android", "updateCarousel: " + realmCarousel!!.name)
        // Linked lists are synced only after the carousel's own fields are copied, all inside the
        // caller's transaction.
        updateCarouselStations(realmCarousel, remoteCarousel, realm)
        updateCarouselChannels(realmCarousel, remoteCarousel, realm)
        updateCarouselStreams(realmCarousel, remoteCarousel, realm)
        return realmCarousel
    }

    fun updateCarouselStations(realmCarousel: RealmCarousel, remoteCarousel: Carousel, realm: Realm) {
        // A null or empty remote list leaves existing station links untouched rather than clearing
        // them.
        if (remoteCarousel.resources.stations != null && !remoteCarousel.resources.stations.isEmpty()) {
            if (realmCarousel.stations == null) {
                realmCarousel.stations = RealmList()
            }
            for (remoteStation in remoteCarousel.resources.stations) {
                // Every station is upserted first so the id lookup below finds it in Realm.
                StationsManager.instance.updateStation(remoteStation, realm, true)
            }
            for ((i, remoteStation) in remoteCarousel.resources.stations.withIndex()) {
                val realmStation = realm.where(RealmStation::class.java)?.equalTo("id", remoteStation.id)?.findFirst()
                // Moves each found station to its remote index. Remote X, Y, Z against local Y, X,
                // Z: at i=0, X sits at 1, so it is removed, giving Y, Z, then inserted at 0,
                // giving X, Y, Z. A station missing from the list has index -1, so the remove does
                // nothing and it is inserted.
                if (realmStation != null && realmCarousel.stations!!.indexOf(realmStation) != i) {
                    Log.d(TAG, "update station position")
                    realmCarousel.stations!!.remove(realmStation)
                    realmCarousel.stations!!.add(i, realmStation)
                }
            }
            // drop trailing entries beyond the remote list length
            val size = realmCarousel.stations!!.size
            // After reordering, the remote items fill the front of the list, so removing from the
            // end drops stale links. With 5 local and 3 remote, 2 are removed. The size is
            // captured first so the count stays fixed while the list shrinks.
            if (realmCarousel.stations!!.size > remoteCarousel.resources.stations.size) {
                for (j in remoteCarousel.resources.stations.size until size) {
                    realmCarousel.stations?.removeAt(realmCarousel.stations!!.size - 1)
                }
            }
        }
    }

    fun updateCarouselChannels(realmCarousel: RealmCarousel, remoteCarousel: Carousel, realm: Realm) {
        // Same sync as stations: a null or empty list is skipped, then channels are upserted,
        // reordered by index and trimmed from the end.
        if (remoteCarousel.resources.channels != null && !remoteCarousel.resources.channels.isEmpty()) {
            if (realmCarousel.channels == null) {
                realmCarousel.channels = RealmList()
            }
            for (remoteChannel in remoteCarousel.resources.channels) {
                ChannelsManager.instance.updateChannel(remoteChannel, realm)
            }
            for ((i, remoteChannel) in remoteCarousel.resources.channels.withIndex()) {
                val realmChannel = realm.where(RealmChannel::class.java)?.equalTo("id", remoteChannel.id)?.findFirst()
                if (realmChannel != null && realmCarousel.channels!!.indexOf(realmChannel) != i) {
                    Log.d(TAG, "update channel position")
                    realmCarousel.channels!!.remove(realmChannel)
                    realmCarousel.channels!!.add(i, realmChannel)
                }
            }
            // drop trailing entries beyond the remote list length
            val size = realmCarousel.channels!!.size
            if (realmCarousel.channels!!.size > remoteCarousel.resources.channels.size) {
                for (j in remoteCarousel.resources.channels.size until size) {
                    realmCarousel.channels?.removeAt(realmCarousel.channels!!.size - 1)
                }
            }
        }
    }

    /**
     * Same sync for streams: skip when null or empty, upsert each stream, move each to its remote
     * index, then trim trailing links.
     */
    fun updateCarouselStreams(realmCarousel: RealmCarousel, remoteCarousel: Carousel, realm: Realm) {
        if (remoteCarousel.resources.streams != null && !remoteCarousel.resources.streams.isEmpty()) {
            if (realmCarousel.streams == null) {
                realmCarousel.streams = RealmList()
            }
            for (remoteStream in remoteCarousel.resources.streams) {
                StreamsManager.instance.updateStream(remoteStream, realm)
            }
            for ((i, remoteStream) in remoteCarousel.resources.streams.withIndex()) {
                val realmStream = realm.where(RealmStream::class.java)?.equalTo("id", remoteStream.id)?.findFirst()
                if (realmStream != null && realmCarousel.streams!!.indexOf(realmStream) != i) {
                    Log.d(TAG, "update stream position")
                    realmCarousel.streams!!.remove(realmStream)
                    realmCarousel.streams!!.add(i, realmStream)
                }
            }
            // drop trailing entries beyond the remote list length
            val size = realmCarousel.streams!!.size
            if (realmCarousel.streams!!.size > remoteCarousel.resources.streams.size) {
                for (j in remoteCarousel.resources.streams.size until size) {
                    realmCarousel.streams?.removeAt(realmCarousel.streams!!.size - 1)
                }
            }
        }
    }

    companion object {
        private val TAG = CarouselsManager::class.java.simpleName
        /**
         * Eagerly created singleton; the private constructor makes this the only instance, so all
         * callers share one handler thread and Realm.
         */
        val instance: CarouselsManager = CarouselsManager()
    }
}
