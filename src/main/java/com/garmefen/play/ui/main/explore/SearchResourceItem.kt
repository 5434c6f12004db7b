/*
 * Builds the flat list of explore rows shown for a search, based on which content filter is
 * selected. Callers fill the six mutable lists, then call generateExploreItems. Its private
 * helpers all append to one shared output list, in call order, and each non-empty group becomes a
 * header row followed by its content rows. In the ALL case, the popular-stations and popular-shows
 * steps also collect distinct country names, and a countries section is then inserted at the top
 * of the output.
 */
package com.garmefen.play.ui.main.explore

import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Station
import com.garmefen.play.ui.CountryUtils

class SearchResourceItem(var country: String = "") {

    /**
     * The plain lists feed STATIONS, SHOWS and ALL, the video lists feed only VIDEOS, and the two
     * popular lists feed only ALL.
     */
    val stationsList = mutableListOf<Station>()
    val channelsList = mutableListOf<Channel>()
    val videoStationsList = mutableListOf<Station>()
    val videoChannelsList = mutableListOf<Channel>()
    val popularStations: MutableList<Station> = mutableListOf()
    val popularChannels: MutableList<Channel> = mutableListOf()


    /**
     * In ALL, popular stations run before popular shows, so station countries come first in
     * countriesInResults. customizeCountries runs last because it inserts at index 0 ahead of rows
     * already added.
     */
    fun generateExploreItems(filterContentType: FilterContentType): List<ExploreItem> {
        val exploreItems = mutableListOf<ExploreItem>()
        val countriesInResults = mutableListOf<String>()

        when(filterContentType){
            FilterContentType.ALL -> {
                customizeExploreStationsList(exploreItems, stationsList, StringsManager.getInstance()
                    .getString(R.string.an_search_stations))
                customizePopularStations(countriesInResults, exploreItems)
                customizeExploreChannelsList(exploreItems, channelsList, StringsManager.getInstance()
                    .getString(R.string.an_search_shows))
                customizePopularShows(countriesInResults, exploreItems)
                customizeCountries(exploreItems, countriesInResults)

            }
            FilterContentType.STATIONS -> {
                customizeExploreStationsList(exploreItems, stationsList, StringsManager.getInstance()
                    .getString(R.string.an_search_stations))
            }
            FilterContentType.SHOWS -> {
                customizeExploreChannelsList(exploreItems, channelsList, StringsManager.getInstance()
                    .getString(R.string.an_search_shows))

            }
            FilterContentType.VIDEOS -> {
                customizeExploreStationsList(exploreItems, videoStationsList, StringsManager.getInstance()
                    .getString(R.string.an_search_stations))
                customizeExploreChannelsList(exploreItems, videoChannelsList, StringsManager.getInstance()
                    .getString(R.string.an_search_shows))
            }
        }

        return exploreItems
    }

    private fun customizePopularStations(
        countriesInResults: MutableList<String>,
        exploreItems: MutableList<ExploreItem>
    ) {
        // groupBy keeps the order in which each country first appears, and each group gets its own
        // header with the first "%@" replaced by the upper-cased country. Its keys are distinct,
        // so this step adds each country once.
        popularStations.groupBy { it.country }
            .forEach { (_, originalList) ->
                countriesInResults.add(originalList.first().country)
                customizeExploreStationsList(
                    exploreItems, originalList, StringsManager.getInstance()
                        .getString(R.string.an_search_popular_stations)
                        .replaceFirst("%@", originalList.first().country.toUpperCase())
                )
            }
    }

    private fun customizePopularShows(
        countriesInResults: MutableList<String>,
        exploreItems: MutableList<ExploreItem>
    ) {
        popularChannels.groupBy { it.station.country }
            .forEach { (_, originalList) ->
                if (!countriesInResults.contains(originalList.first().station.country)) {
                    countriesInResults.add(originalList.first().station.country)
                }

                customizeExploreChannelsList(
                    exploreItems, originalList, StringsManager.getInstance()
                        .getString(R.string.an_search_popular_shows)
                        .replaceFirst("%@", originalList.first().station.country.toUpperCase())
                )
            }
    }


    private fun customizeCountries(
        exploreItems: MutableList<ExploreItem>,
        countriesInResults: List<String>
    ) {
        // With no collected countries, neither the header nor any country row is added.
        if (countriesInResults.isNotEmpty()) {
            exploreItems.add(
                0, ExploreHeader(
                    StringsManager.getInstance()
                        .getString(R.string.an_countries)
                )
            )
            // Example: countries [us, fr, de, it] give the header at 0, then us at 1, fr at 2 and
            // de at 3, while it is dropped.
            countriesInResults.forEachIndexed { index, country ->
                // Only the first three countries are shown, right below the header
                if (index > 2) {
                    // Because forEachIndexed is inline, this return leaves customizeCountries
                    // itself, not just the current iteration.
                    return
                }
                val countryIso = CountryUtils.getIsoByName(country)
                val flagResId = CountryUtils.getFlagByCountryName(country)
                val countrySearchItem = SearchCountryItem(country, countryIso, flagResId)
                exploreItems.add(index + 1, ExploreContentCountry(countrySearchItem))
            }
        }
    }

    private fun customizeExploreStationsList(
        exploreItems: MutableList<ExploreItem>,
        results: List<Station>,
        title: String
    ) {
        // An empty list adds nothing, not even its header, so a filter with no matches can return
        // an empty list.
        if (results.isNotEmpty()) {
            exploreItems.add(
                ExploreHeader(
                    title
                )
            )
            exploreItems.addAll(results.map { originalItem -> ExploreContentStation(originalItem) })
        }
    }

    private fun customizeExploreChannelsList(
        exploreItems: MutableList<ExploreItem>,
        results: List<Channel>,
        title: String
    ) {
        // Same rule as the stations helper: the header is added only when at least one channel
        // follows it.
        if (results.isNotEmpty()) {
            exploreItems.add(
                ExploreHeader(
                    title
                )
            )
            exploreItems.addAll(results.map { originalItem -> ExploreContentChannel(originalItem) })
        }
    }

}
