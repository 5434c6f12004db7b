/*
 * Lifecycle-scoped ViewModel that passes search text to a stations repository chosen when the
 * ViewModel is constructed, and lets that repository release its resources when the ViewModel is
 * cleared.
 */
package com.garmefen.play.data.search

import androidx.lifecycle.ViewModel
import com.garmefen.play.data.station.IStationsRepository
import com.garmefen.play.ui.main.explore.SearchResourceItem
import io.reactivex.Observable

class SearchViewModel : ViewModel() {

    private var stationsRepository: IStationsRepository = IStationsRepository.getStationsRepository()

    override fun onCleared() {
        super.onCleared()

        stationsRepository.onCleared()
    }

    fun performSearch(content: String): Observable<SearchResourceItem> {
        return stationsRepository.performSearch(content)
    }

}
