/*
 * Free-stations screen: it subscribes to the free player resources stream held by
 * ApplicationsManager and shows one StationElement per station. If that stream is null, nothing is
 * requested and the progress overlay stays visible.
 */
package com.garmefen.play.ui.browse

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.PlayerResources

class BrowseFreeStationsFragment : BrowseFragment() {
    override fun loadData() {
        Profiler.instance.start("$TAG:loadFreeeStations")
        var responseObservable = ApplicationsManager.instance.freeResourcesObservable
        if (responseObservable != null) {
            val disposable = responseObservable.subscribe(
                { response: PlayerResources ->
                    val items: MutableList<BrowseElement> = mutableListOf()

                    // Cleared before updateList appends at elements.size, so each emission
                    // replaces the list; for example, a second response of 4 stations leaves 4
                    // rows, not the old rows plus 4.
                    elements.clear()

                    for (station in response.stations)
                        items.add(StationElement(station))
                    updateList(items)
                },
                { error ->
                    onDataNotLoaded(
                        "Failed to retrieve freee stations",
                        error
                    )
                }
            )
            if (disposable != null)
                subscriptions?.add(disposable)
        }

        Profiler.instance.end("$TAG:loadFreeeStations")
    }

    override fun getScreenTitle(): String {
        return StringsManager.instance.getString(R.string.an_stations_freestream_title)
    }

    companion object {
        fun newInstance() =
            BrowseFreeStationsFragment()
    }
}
