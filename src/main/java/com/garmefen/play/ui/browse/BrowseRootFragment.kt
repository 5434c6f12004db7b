/*
 * Root browse screen listing tags followed by popular stations. loadData joins loadTags and
 * loadStations with combineLatest, which first emits once both sources have emitted and then again
 * whenever either one emits, always with tags before stations. Each combined list replaces
 * elements through renderUI. The tags API client is created on first use and kept for the life of
 * the fragment.
 */
package com.garmefen.play.ui.browse

import android.os.Bundle
import android.util.Log
import android.view.View
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.api.TagsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.CountryUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

open class BrowseRootFragment : BrowseFragment() {
    private lateinit var tagsAPI: ANRetrofit<TagsApi>

    /**
     * Adds no work beyond the base class; the profiler marks bracket an empty section.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.instance.start("BrowseRootFragment:onViewCreated")

        Profiler.instance.end("BrowseRootFragment:onViewCreated")
    }

    override fun getScreenTitle(): String {
        return StringsManager.instance.getString(R.string.an_browse_stations)
    }

    override fun loadData() {
        val disposable =
            Observable.combineLatest<List<BrowseElement>, List<BrowseElement>, List<BrowseElement>>(
                loadTags(), loadStations(),
                BiFunction { t1, t2 -> combine(t1, t2) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { list ->
                        Log.d(TAG, "render UI")
                        renderUI(list)
                    },
                    { err ->
                        onDataNotLoaded(
                            "Failed to load tags and stations....", err
                        )
                    })
        if (disposable != null)
            subscriptions?.add(disposable)

        // A refresh of all stations is requested after the combined subscription is in place.
        StationsManager.instance.refreshAll()
    }

    private fun renderUI(list: List<BrowseElement>) {
        // Clears first because updateList appends at elements.size, so a list of 5 tags and 3
        // station rows always ends as exactly those 8 rows.
        elements.clear()
        updateList(list)
    }

    private fun combine(t1: List<BrowseElement>, t2: List<BrowseElement>): List<BrowseElement> {
        return t1.plus(t2)
    }

    // popular stations, preceded by a header naming the user's country when it is known
    private fun loadStations(): Observable<List<BrowseElement>>? {
        // Fetched on the io scheduler; an empty result yields no rows at all, not even the header.
        return stationsRepository.getPopularStations()?.subscribeOn(Schedulers.io())
            ?.map { stations ->
                if (stations.isEmpty()) {
                    listOf()
                } else {
                    val countryName = CountryUtils.getNameByIso(
                        ProfileManager.instance.countryIso,
                        ProfileManager.instance.countryName)

                    // With no country name, the generic all-stations title is used; otherwise the
                    // first %@ in the popular-stations string is replaced by the upper-cased name,
                    // so a template X %@ with the name France becomes X FRANCE.
                    var headerTitle = if (countryName.isNullOrEmpty()) {
                        StringsManager.instance.getString(R.string.an_browse_stations_all)
                    } else {
                        StringsManager.instance.getString(R.string.an_search_popular_stations)
                            .replaceFirst("%@", countryName.toUpperCase(), false)
                    }
                    listOf(HeaderElement(headerTitle)) + stations.map { station ->
                        StationElement(station)
                    }
                }
            }
    }

    private fun loadTags(): Observable<List<TagElement>>? {
        return getTagsApi().service?.get()
            ?.map<List<TagElement>> { tags ->
                CountryUtils.updateCountries(tags)
                tags.map { tag ->
                    TagElement(tag)
                }
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    private fun getTagsApi(): ANRetrofit<TagsApi> {
        // Built once per fragment instance with the configured API base URL and reused on later
        // loads.
        if (!::tagsAPI.isInitialized) {
            tagsAPI = ANRetrofit<TagsApi>(Common.instance.apiUrl, TagsApi::class.java)
        }
        return tagsAPI
    }

    companion object {
        fun newInstance() = BrowseRootFragment()
    }
}
