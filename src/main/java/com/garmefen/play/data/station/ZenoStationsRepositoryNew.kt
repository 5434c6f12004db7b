package com.garmefen.play.data.station

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.api.ApplicationsApi
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.model.AlgoliaPodcast
import com.garmefen.play.model.AlgoliaStation
import com.garmefen.play.model.PlayerResources
import com.garmefen.play.model.SearchParams
import com.garmefen.play.model.Station
import com.garmefen.play.model.Tag
import com.garmefen.play.model.Channel
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.main.explore.SearchResourceItem
import com.garmefen.play.ui.toChannel
import com.garmefen.play.ui.toStation

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Implements the station repository by sending SearchParams to the search service and, for
 * recommendations, resolving the returned object IDs through the applications service into full
 * player resources.
 */
class ZenoStationsRepositoryNew : IStationsRepository {

    /**
     * Used only as the prefix of the Profiler label in init.
     */
    private val TAG = ZenoStationsRepositoryNew::class.java.simpleName

    /**
     * Both clients are built on the same base URL from Common, and their service is nullable, so
     * most calls below use safe calls and can return null instead of an Observable.
     */
    private val searchApi: ANRetrofit<SearchApi> =
        ANRetrofit(Common.getInstance().apiUrl, SearchApi::class.java)

    private val applicationsApi: ANRetrofit<ApplicationsApi> =
        ANRetrofit(Common.getInstance().apiUrl, ApplicationsApi::class.java)

    /**
     * Calls searchContent with null between Profiler start and end, so the time for that call is
     * recorded under TAG plus ":init"; its return value is not used.
     */
    init {
        Profiler.getInstance().start(TAG + ":init")
        searchApi.service?.searchContent(null)
        Profiler.getInstance().end(TAG + ":init")
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Runs three searches and merges them into one SearchResourceItem. zip waits for one list from
     * each source, so the item is emitted only after all three answer, and an error in any one
     * fails the whole search.
     */
    override fun performSearch(content: String): Observable<SearchResourceItem> {

        val searchParamsStation = SearchParams()
        searchParamsStation.query = content
        // This same params object goes to both the station and the podcast search, so both use the
        // text and the cap of 15.
        searchParamsStation.maxResults = 15

        val searchParamsPopularStations = SearchParams()
        // Adding "country" as a search field points the query at the country attribute, so a
        // country name typed by the user fills the popular list with that country's stations.
        searchParamsPopularStations.addSearchFieldsItem("country")
        searchParamsPopularStations.query = content
        searchParamsPopularStations.maxResults = 15

        return Observable.zip(
            searchApi.service?.searchStations(searchParamsStation) as Observable<List<AlgoliaStation>>,
            searchApi.service?.searchPodcasts(searchParamsStation) as Observable<List<AlgoliaPodcast>>,
            searchApi.service?.searchStations(
                searchParamsPopularStations
            ) as Observable<List<AlgoliaStation>>,
            Function3<List<AlgoliaStation>, List<AlgoliaPodcast>, List<AlgoliaStation>, SearchResourceItem> { t1, t2, t3 ->

                val searchResourceItem = SearchResourceItem()

                // Stations from all content types

                searchResourceItem.stationsList.clear()
                // Keeps the order in which the search returned the stations.
                searchResourceItem.stationsList.addAll(t1.map { it.toStation() })

                // Popular stations from all content types

                searchResourceItem.popularStations.clear()
                searchResourceItem.popularStations.addAll(t3.map { it.toStation() })

                // Stations from Video or Mixed content type (above)

                searchResourceItem.videoStationsList.clear()
                // Derived from stationsList, so it has to run after that list is filled above.
                searchResourceItem.videoStationsList.addAll(searchResourceItem.stationsList.filter { station -> station.contentType == Station.ContentTypeEnum.VIDEO || station.contentType == Station.ContentTypeEnum.MIXED })

                // Channels from all content types

                searchResourceItem.channelsList.clear()
                searchResourceItem.channelsList.addAll(t2.map { it.toChannel() })

                // Channels from Video or Mixed content type (above)

                searchResourceItem.videoChannelsList.clear()
                // Derived from channelsList, so it has to run after that list is filled above.
                searchResourceItem.videoChannelsList.addAll(searchResourceItem.channelsList.filter { channel -> channel.contentType == Channel.ContentTypeEnum.VIDEO || channel.contentType == Channel.ContentTypeEnum.MIXED })

                // A fresh item is built per emission, so the clear calls above act on lists that
                // start empty.
                searchResourceItem
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Searches stations of the user's country, then fetches full Station objects for those IDs;
     * the final list keeps the search order.
     */
    override fun getRecommendedStations(contentType: String?): Observable<List<Station>>? {

        val locationParams = SearchParams()
        locationParams.addSearchFieldsItem("country")
        // The query is the country name looked up from the profile's ISO code, with the stored
        // country name also passed to the lookup.
        locationParams.query = CountryUtils.getNameByIso(
            ProfileManager.getInstance().countryIso,
            ProfileManager.getInstance().countryName
        )
        locationParams.maxResults = 15

        // The whole chain is null when the search client has no service.
        return searchApi.service?.searchStations(locationParams)
            ?.observeOn(Schedulers.io())
            ?.map {
                // Collects one object ID per hit as a string, presized to the hit count.
                val container = ArrayList<String>(it.size)
                it.forEach { station ->
                    container.add(station.objectID.toString())
                }
                return@map container
            }
            ?.flatMap {
                // The player-resources request for the collected IDs fails with a timeout error if
                // it has not emitted within 15 seconds.
                return@flatMap applicationsApi.service?.getPlayerResources(it)
                    ?.timeout(15, TimeUnit.SECONDS)
                    ?.map { playerResources ->
                        val stations = ArrayList<Station>()
                        // Iterates the requested IDs rather than the response, so order follows
                        // the search ranking and IDs missing from the response are dropped; for
                        // example, IDs [a, b, c] with response stations [c, a] yield [a, c].
                        it.forEach { stationId ->
                            val station =
                                playerResources.stations.firstOrNull { it.id == stationId }
                            if (station != null) {
                                stations.add(station)
                            }
                        }
                        return@map stations
                    }
            }
    }

    /**
     * Same flow as getRecommendedStations but with podcasts, returning the whole PlayerResources
     * with only its channels rewritten.
     */
    override fun getRecommendedChannels(contentType: String?): Observable<PlayerResources>? {

        val locationParams = SearchParams()
        locationParams.addSearchFieldsItem("country")
        locationParams.query = CountryUtils.getNameByIso(
            ProfileManager.getInstance().countryIso,
            ProfileManager.getInstance().countryName
        )
        locationParams.maxResults = 15

        return searchApi.service?.searchPodcasts(locationParams)
            ?.observeOn(Schedulers.io())
            ?.map {
                val container = ArrayList<String>(it.size)
                it.forEach { channel ->
                    container.add(channel.objectID.toString())
                }
                return@map container
            }
            ?.flatMap { idsList ->
                return@flatMap applicationsApi.service?.getPlayerResources(idsList)
                    ?.timeout(15, TimeUnit.SECONDS)
                    ?.map {
                        // Rebuilt in the order of idsList, skipping any ID with no matching
                        // channel.
                        val container = ArrayList<Channel>()
                        idsList.forEach { channelId ->
                            val channel = it.channels.find { channel -> channel.id == channelId }
                            if (channel != null) {
                                container.add(channel)
                            }
                        }
                        // Overwrites channels on the received object; its other fields are passed
                        // on as returned.
                        it.channels = container
                        return@map it
                    }
            }
    }

    /**
     * Country-matched stations, as in the popular list of performSearch, but capped at 50 and
     * delivered on the main thread.
     */
    override fun getPopularStations(): Observable<List<Station>>? {
        val searchParams = SearchParams()
        searchParams.addSearchFieldsItem("country")
        searchParams.query = CountryUtils.getNameByIso(
            ProfileManager.getInstance().countryIso,
            ProfileManager.getInstance().countryName
        )
        searchParams.maxResults(50)

        return searchApi.service?.searchStations(searchParams)
            ?.map {
                it.map { algoliaStation -> algoliaStation.toStation() }
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    override fun getStationsByTag(tag: Tag): Observable<List<Station>>? {
        val searchParams = SearchParams()
        // Location tags filter by country with a cap of 100; any other tag type is treated as a
        // content type filter with a cap of 1000.
        if (tag.type == Tag.TypeEnum.LOCATION) {
            searchParams.putFiltersItem("country", listOf(tag.algoliaName))
            searchParams.maxResults(100)
        } else {
            searchParams.putFiltersItem("content_type", listOf(tag.algoliaName))
            searchParams.maxResults(1000)
        }
        // These params carry only a filter and a cap, not a query.
        return searchApi.service?.searchStations(searchParams)
            ?.map {
                it.map { algoliaStation -> algoliaStation.toStation() }
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
    }
}
