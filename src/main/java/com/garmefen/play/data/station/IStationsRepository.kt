/*
 * Contract for loading stations, channels and search results as RxJava streams. A companion
 * factory picks one of two implementations from a flag in Common.
 */
package com.garmefen.play.data.station

import com.garmefen.play.Common
import com.garmefen.play.model.PlayerResources
import com.garmefen.play.model.Station
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.main.explore.SearchResourceItem
import io.reactivex.Observable

interface IStationsRepository {

    fun getRecommendedStations(contentType: String? = null): Observable<List<Station>>?

    fun getRecommendedChannels(contentType: String?): Observable<PlayerResources>?

    fun getStationsByTag(tag: Tag): Observable<List<Station>>?

    fun getPopularStations(): Observable<List<Station>>?

    fun performSearch(content: String): Observable<SearchResourceItem>

    /**
     * The default does nothing, so implementations that hold no resources need not override it.
     */
    fun onCleared() {}

    companion object Factory {

        /**
         * Obtain the appropriate instance of [IStationsRepository] depending on whether the Algolia repository is enabled.
         */
        fun getStationsRepository(): IStationsRepository {
            // The flag is read on every call, so each new repository follows its current value
            // while existing instances keep theirs.
            return if (Common.getInstance().isAlgoliaRepo) ZenoStationsRepositoryNew() else ZenoStationsRepository()
        }
    }

}
