/*
 * Runs text searches against the stations and podcasts search indexes and turns each hit into a
 * Station or Channel model. A single three-query searcher answers free-text searches, and its
 * mapped results are packed into one shared SearchResourceItem that a replay subject pushes to
 * subscribers. Country-based and tag-based lookups each build a one-shot searcher inside an
 * Observable and cancel it after the first hits. Recommended items are then re-fetched from the
 * applications API by id, keeping the search ranking. Every searcher connection goes into one
 * handler, and onCleared cancels the searchers and disconnects it.
 */
package com.garmefen.play.data.search

import android.util.Log
import com.algolia.instantsearch.core.connection.ConnectionHandler
import com.algolia.instantsearch.core.hits.HitsView
import com.algolia.instantsearch.core.hits.connectHitsView
import com.algolia.instantsearch.helper.searcher.SearcherMultipleIndex
import com.algolia.instantsearch.helper.searcher.SearcherSingleIndex
import com.algolia.search.client.ClientSearch
import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID
import com.algolia.search.model.Attribute
import com.algolia.search.model.IndexName
import com.algolia.search.model.multipleindex.IndexQuery
import com.algolia.search.model.search.Query
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.api.ApplicationsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.station.IStationsRepository
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Images
import com.garmefen.play.model.PlayerResources
import com.garmefen.play.model.Station
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.main.explore.SearchResourceItem
import io.ktor.client.features.logging.LogLevel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.TimeUnit

class AlgoliaRepository: IStationsRepository {

    val TAG = AlgoliaRepository::class.java.simpleName

    private val applicationsApi: ANRetrofit<ApplicationsApi> =
        ANRetrofit(Common.instance.apiUrl, ApplicationsApi::class.java)

    private val countryAttribute = Attribute("country")
    private val contentTypeAttribute = Attribute("content_type")

    // Excludes test and demo entries from the search results
    val prefixQuery = "-test -demo -teste -test1 -test2 -teste1 -teste2 -testes "

    /**
     * Collects every hits-view connection, including the new ones added by each getStations or
     * getChannels subscription, so onCleared can disconnect them all at once.
     */
    val connection = ConnectionHandler()

    /**
     * Reused for every search: setHits clears and refills its lists in place, so subscribers get
     * the same object each time.
     */
    private var searchResourceItem: SearchResourceItem = SearchResourceItem()

    /**
     * Size one, so a late subscriber to performSearch gets only the most recent search result and
     * then any later ones.
     */
    private var searchResourceItemSubject = ReplaySubject.createWithSize<SearchResourceItem>(1)

    val stationsIndexName = Common.instance.resources.getString(R.string.cfg_algolia_index_stations)
    val channelsIndexName = Common.instance.resources.getString(R.string.cfg_algolia_index_podcasts)

    /**
     * App ID and key come from app resource strings, and every request and response is logged.
     */
    val client = ClientSearch(
        ApplicationID(Common.instance.resources.getString(R.string.cfg_algolia_app_id)),//Android App ID
        APIKey(Common.instance.resources.getString(R.string.cfg_algolia_api_key)),//Android Key
        LogLevel.ALL
    )

    /**
     * The order of these queries fixes the result indexes read in init: 0 is all stations, 1 is
     * stations matched on country only, 2 is channels. All three use 15 hits per page.
     */
    private val searcher = SearcherMultipleIndex(
        client, listOf(
            IndexQuery(
                IndexName(stationsIndexName),
                getQuery()
            ),
            IndexQuery(
                IndexName(stationsIndexName),
                getQuery(attribute = *listOf(countryAttribute).toTypedArray())
            ),
            IndexQuery(
                IndexName(channelsIndexName),
                getQuery()
            )
        )
    )

    /**
     * Replaced by the latest searcher on each getStations subscription, so onCleared cancels only
     * the most recent one.
     */
    var recommendedSearcher = SearcherSingleIndex(
        client.initIndex(IndexName(stationsIndexName)),
        getQuery(attribute = *listOf(countryAttribute).toTypedArray())
    )

    var recommendedChannelsSearcher = SearcherSingleIndex(
        client.initIndex(IndexName(channelsIndexName)),
        getQuery()
    )

    /**
     * Only sets the query and starts the search. The results arrive later through the init
     * connection and the replay subject, so the returned Observable may first replay the previous
     * search.
     */
    override fun performSearch(content: String): Observable<SearchResourceItem> {
        searcher.query = prefixQuery + content
        searcher.searchAsync()
        return searchResourceItemSubject.subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        )
    }

    fun transformToStation(algoliaStation: AlgoliaStation): Station {
        // An empty name counts as "not a station". In the init mapper this exception sends the hit
        // to transformToChannel instead.
        if(algoliaStation.name.isEmpty()){
            throw Exception("${algoliaStation} is not a station")
        }
        val station = Station()
        station.showCount = 0
        station.name = algoliaStation.name
        station.images = Images()
        station.images.logo = algoliaStation.logo
        station.country = algoliaStation.country
        station.city = algoliaStation.city
        station.id = algoliaStation.objectID.toString()
        // Any value other than "video" or "mixed", including an unknown string, falls back to
        // AUDIO.
        if(algoliaStation.audioVideo == "video"){
            station.contentType = Station.ContentTypeEnum.VIDEO
        }else if(algoliaStation.audioVideo == "mixed"){
            station.contentType = Station.ContentTypeEnum.MIXED
        }else{
            station.contentType = Station.ContentTypeEnum.AUDIO
        }
        return station
    }

    fun transformToChannel(algoliaChannel: AlgoliaChannel): Channel {
        val channel = Channel()
        channel.name = algoliaChannel.name
        channel.image = algoliaChannel.logo
        channel.description = algoliaChannel.description
        channel.id = algoliaChannel.objectID.toString()
        channel.stationId = algoliaChannel.stationId
        // Uses the same three-way mapping as transformToStation, with AUDIO as the fallback.
        if(algoliaChannel.audioVideo == "video"){
            channel.contentType = Channel.ContentTypeEnum.VIDEO
        }else if(algoliaChannel.audioVideo == "mixed"){
            channel.contentType = Channel.ContentTypeEnum.MIXED
        }else{
            channel.contentType = Channel.ContentTypeEnum.AUDIO
        }
        return channel
    }

    /**
     * Wires the multi-index searcher once. The second lambda turns the raw response into lists of
     * models, and setHits then receives those lists in the same query order.
     */
    init {
        connection += searcher.connectHitsView(object : HitsView<List<Any>> {
            override fun setHits(hits: List<List<Any>>) {
                Log.d("ProductFragment", hits.size.toString())
                // Each list is cleared before it is refilled, because searchResourceItem is shared
                // across searches.
                searchResourceItem.stationsList.clear()
                searchResourceItem.stationsList.addAll(
                    hits[0].map { record ->
                        record as Station
                    }
                )
                searchResourceItem.popularStations.clear()
                searchResourceItem.popularStations.addAll(hits[1].map{record ->
                    record as Station
                })

                searchResourceItem.videoStationsList.clear()
                // The video stations are the subset of stationsList whose type is VIDEO or MIXED.
                // For example, stations typed AUDIO, VIDEO and MIXED give two video stations.
                searchResourceItem.videoStationsList.addAll(searchResourceItem.stationsList.filter { station -> station.contentType == Station.ContentTypeEnum.VIDEO || station.contentType == Station.ContentTypeEnum.MIXED })
                searchResourceItem.channelsList.clear()
                searchResourceItem.channelsList.addAll(
                    hits[2].map { record ->
                        record as Channel
                    }
                )
                searchResourceItem.videoChannelsList.clear()
                searchResourceItem.videoChannelsList.addAll(searchResourceItem.channelsList.filter { channel -> channel.contentType == Channel.ContentTypeEnum.VIDEO || channel.contentType == Channel.ContentTypeEnum.MIXED })
                searchResourceItemSubject.onNext(searchResourceItem)
            }
        }, { response ->
            if(response.results[1].hits.isNotEmpty()){
                // The user's country is taken from the first country-restricted station hit and is
                // left unchanged when that query returns nothing.
                searchResourceItem.country = response.results[1].hits.first().deserialize(AlgoliaStation.serializer()).country
            }
            // Hits that can't be read as stations are read as channels
            response.results.map { resultsResponse -> resultsResponse.hits.map { hit -> try {
                transformToStation(hit.deserialize(AlgoliaStation.serializer()))
            }catch (e: Throwable){
                transformToChannel(hit.deserialize(AlgoliaChannel.serializer()))
            }
            } }
        })
    }

    /**
     * Takes the country name from the profile, searches channels restricted to the country
     * attribute with 15 hits, and then loads full channel data for those ids.
     */
    override fun getRecommendedChannels(contentType: String?): Observable<PlayerResources>? {
        return getChannels(
            CountryUtils.getNameByIso(
                ProfileManager.instance.getCountryIso(),
                ProfileManager.instance.countryName
            ),
            countryAttribute,
            15
        )
            ?.observeOn(Schedulers.io())
            ?.map { record -> record.map { r -> r.id.toString() } }
            ?.flatMap { ids ->
                applicationsApi.service?.getPlayerResources(
                    ids
                )?.timeout(10, TimeUnit.SECONDS)?.map {
                    // Rebuilds the list in search order and drops ids the API did not return. For
                    // example, ids [a, b, c] with API channels [c, a] give [a, c].
                    val channels = ArrayList<Channel>()
                    ids.forEach { id ->
                        val channel = it.channels.firstOrNull { channel -> channel.id == id }
                        if (channel != null) {
                            channels.add(channel)
                        }
                    }
                    it.channels = channels
                    it
                }
            }
    }

    /**
     * Same flow as getRecommendedChannels, but it emits only the reordered station list instead of
     * the whole PlayerResources.
     */
    override fun getRecommendedStations(contentType: String?): Observable<List<Station>>? {
        return getStations(
            CountryUtils.getNameByIso(
                ProfileManager.instance.getCountryIso(),
                ProfileManager.instance.countryName
            ),
            countryAttribute,
            15
        )
            ?.observeOn(Schedulers.io())
            ?.map { record -> record.map { r -> r.id.toString() } }
            ?.flatMap { ids ->
                applicationsApi.service?.getPlayerResources(
                    ids
                )?.timeout(10, TimeUnit.SECONDS)?.map {
                    val stations = ArrayList<Station>()
                    ids.forEach { id ->
                        val station = it.stations.firstOrNull { station -> station.id == id }
                        if (station != null) {
                            stations.add(station)
                        }
                    }
                    stations
                }
            }
    }

    override fun getPopularStations(): Observable<List<Station>> {
        // Asks for up to 50 stations whose country attribute matches the profile's country name.
        return getStationsByCountry(CountryUtils.getNameByIso(ProfileManager.instance.getCountryIso(),
            ProfileManager.instance.countryName), 50
        )
    }

    private fun getStationsByCountry(country: String, hitsCount: Int): Observable<List<Station>> {
        // The country name is wrapped in double quotes before it is searched.
        return getStations("\"" + country + "\"", countryAttribute, hitsCount)
    }

    private fun getStations(searchText: String, attribute: Attribute, hitsCount: Int): Observable<List<Station>> {
        // Each subscription creates and starts its own searcher, so subscribing twice runs two
        // searches.
        return Observable.create {emitter ->
            val searcher = SearcherSingleIndex(client.initIndex(IndexName(stationsIndexName)),
                getQuery(hitsCount, attribute)
            )
            // Exposed through the field so that onCleared can cancel the latest of these
            // searchers.
            recommendedSearcher = searcher

            connection += searcher.connectHitsView(
                object : HitsView<Station> {
                    override fun setHits(hits: List<Station>) {
                        Log.d(TAG, hits.size.toString())
                        // Cancels its own searcher after the first hits, so each subscription emits a
                        // single list.
                        searcher.cancel()
                        emitter.onNext(hits)
                    }
                }, { response ->
                    response.hits.map { hit -> transformToStation(hit.deserialize(AlgoliaStation.serializer())) }
                })

            // Uses the same test and demo exclusion prefix as the main search.
            searcher.query = prefixQuery + searchText
            searcher.searchAsync()
        }
    }


    private fun getChannels(searchText: String, attribute: Attribute, hitsCount: Int): Observable<List<Channel>> {
        return Observable.create {emitter ->
            recommendedChannelsSearcher = SearcherSingleIndex(client.initIndex(IndexName(channelsIndexName)),
               getQuery(hitsCount, attribute)
            )

            connection += recommendedChannelsSearcher.connectHitsView(
                object : HitsView<Channel> {
                    override fun setHits(hits: List<Channel>) {
                        Log.d(TAG, hits.size.toString())
                        recommendedChannelsSearcher.cancel()
                        emitter.onNext(hits)
                    }
                }, { response ->
                    response.hits.map { hit -> transformToChannel(hit.deserialize(AlgoliaChannel.serializer())) }
                })

            recommendedChannelsSearcher.query = prefixQuery + searchText
            recommendedChannelsSearcher.searchAsync()
        }
    }

    override fun getStationsByTag(tag: Tag): Observable<List<Station>> {
        // Location tags search the country attribute. Every other tag type searches content_type.
        val attribute = when (tag.type) {
            Tag.TypeEnum.LOCATION -> {
                countryAttribute
            }
            else -> {
                contentTypeAttribute
            }
        }
        return when (tag.type) {
            Tag.TypeEnum.LOCATION -> {
                // Location names are quoted and capped at 100 hits. Other tags are unquoted and
                // allow up to 10000 hits per page.
                getStations("\"" + tag.algoliaName + "\"", attribute, 100)
            }
            else -> {
                return getStations(tag.algoliaName, attribute, 10000)
            }
        }
    }

    /**
     * Cancels the main searcher and only the searchers the two fields currently reference, then
     * drops every collected connection.
     */
    override fun onCleared() {
        // Cancel ongoing searches
        searcher.cancel()
        recommendedSearcher.cancel()
        recommendedChannelsSearcher.cancel()
        // Clear any connection
        connection.disconnect()
    }

    /**
     * With no attributes, restrictSearchableAttributes stays null, so no restriction is set. For
     * example, getQuery() gives 15 hits with no restriction, and getQuery(100, countryAttribute)
     * gives 100 hits searched on country only.
     */
    fun getQuery(hitsCount: Int = 15, vararg attribute: Attribute): Query {
        return Query(
            restrictSearchableAttributes = if (attribute.isNotEmpty()) { attribute.asList() } else { null },
            hitsPerPage = hitsCount
        )
    }
}
