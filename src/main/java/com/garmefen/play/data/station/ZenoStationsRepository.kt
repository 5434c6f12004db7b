/*
 * Turns search and recommendation requests into RxJava Observables, backed by two Retrofit
 * wrappers on the shared API URL and by StationsManager. A search runs on the io scheduler, is
 * reshaped by processResults into one SearchResourceItem, and is delivered on the Android main
 * thread. Recommended lookups add the profile's country ISO code and return the service Observable
 * with no schedulers set. Construction calls each service once between profiler start and end
 * marks.
 */
package com.garmefen.play.data.station

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.api.RecommendedApi
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.model.EntityRef
import com.garmefen.play.model.PlayerResources
import com.garmefen.play.model.SearchResults
import com.garmefen.play.model.Station
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.main.explore.SearchResourceItem

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ZenoStationsRepository : IStationsRepository {

    private val searchApi: ANRetrofit<SearchApi> =
        ANRetrofit(
            Common.getInstance().apiUrl,
            SearchApi::class.java
        )
    private val recommendedApi: ANRetrofit<RecommendedApi> =
        ANRetrofit(
            Common.getInstance().apiUrl,
            RecommendedApi::class.java
        )

    override fun performSearch(content: String): Observable<SearchResourceItem> {
        val searchResultsObservable: Observable<SearchResults>? =
            searchApi.service?.searchContent(content)
        // The trailing non-null assertion throws NullPointerException when the search service is
        // null, so callers never receive a null Observable.
        return searchResultsObservable?.subscribeOn(Schedulers.io())
            ?.map { searchResults: SearchResults -> processResults(searchResults) }
            ?.observeOn(AndroidSchedulers.mainThread())!!
    }

    private fun processResults(searchResults: SearchResults): SearchResourceItem {
        val searchResourceItem = SearchResourceItem()
        for (entityRef: EntityRef in searchResults.results) {
            // Refs with no entity type are skipped rather than failing the whole mapping.
            val entityType: EntityRef.EntityTypeEnum = entityRef.entityType ?: continue
            when (entityType) {
                EntityRef.EntityTypeEnum.STATION -> {
                    // single throws unless exactly one resource station matches the uid; for
                    // example, zero or two stations with uid 7 make map throw, so the subscriber
                    // gets onError instead of a partial result.
                    searchResourceItem.stationsList.add(
                        searchResults.resources.stations.single { x ->
                            x.id == entityRef.uid
                        }
                    )
                }
                EntityRef.EntityTypeEnum.CHANNEL -> {
                    searchResourceItem.channelsList.add(
                        searchResults.resources.channels.single { x ->
                            x.id == entityRef.uid
                        }
                    )
                }
                else -> {}
            }
        }
        // Unlike the main loop, every non-CHANNEL ref here, including a null type, is looked up
        // among stations.
        searchResults.popularCountryResults?.let {
            searchResourceItem.country = it.country.name
            for (entityRef: EntityRef in it.results) {
                if (entityRef.entityType == EntityRef.EntityTypeEnum.CHANNEL) {
                    searchResourceItem.popularChannels.add(searchResults.resources.channels.single { x ->
                        x.id == entityRef.uid
                    })
                } else {
                    searchResourceItem.popularStations.add(searchResults.resources.stations.single { x ->
                        x.id == entityRef.uid
                    })
                }
            }
        }
        return searchResourceItem
    }

    override fun getRecommendedStations(contentType: String?): Observable<List<Station>>? {
        // The country code is read from ProfileManager on each call, so profile changes apply to
        // later requests.
        return recommendedApi.service?.getStations(
            contentType,
            ProfileManager.getInstance().countryIso,
            null
        )
    }

    override fun getRecommendedChannels(contentType: String?): Observable<PlayerResources>? {
        return recommendedApi.service?.getChannels(
            contentType,
            ProfileManager.getInstance().countryIso,
            null
        )
    }

    override fun getPopularStations(): Observable<List<Station>>? {
        // Only this path and search switch threads; the recommended and tag methods leave
        // scheduling to the caller.
        return StationsManager.getInstance().listStations()?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    override fun getStationsByTag(tag: Tag): Observable<List<Station>> {
        // Throws NullPointerException if StationsManager returns null.
        return StationsManager.getInstance().getStationsByTag(tag.id)!!
    }

    /**
     * Declared before init because Kotlin runs property initializers and init blocks in source
     * order; placed after init, TAG would still be null when the profiler key is built.
     */
    private var TAG: String = ZenoStationsRepository::class.java.simpleName
    init {
        Profiler.getInstance().start("$TAG:init")
        // Call each service once during construction; the results are not used
        searchApi.service?.searchContent(null)
        recommendedApi.service?.getStations(null, ProfileManager.getInstance().countryIso, null)
        Profiler.getInstance().end("$TAG:init")
    }
}
