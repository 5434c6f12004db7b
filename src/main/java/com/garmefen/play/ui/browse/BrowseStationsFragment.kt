/*
 * Loads the stations for a tag on a background scheduler and shows them as station entries,
 * replacing the parent's child-tag listing. newInstance stores the tag under the same key string
 * that the parent's loadData() reads, and that method then calls the loadData(tag) override here.
 */
package com.garmefen.play.ui.browse

import android.os.Bundle

import com.garmefen.play.Profiler
import com.garmefen.play.model.Station
import com.garmefen.play.model.Tag

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BrowseStationsFragment: BrowseTagsFragment() {

    companion object {
        private const val TAG_KEY = "TAG_KEY"

        fun newInstance(
            tag: Tag
        ): BrowseStationsFragment {
            val fragment = BrowseStationsFragment()

            val args = Bundle()
            args.putSerializable(TAG_KEY, tag)
            fragment.arguments = args

            return fragment
        }
    }

    override fun loadData(tag: Tag) {
        Profiler.instance.start("$TAG:loadStations")

        // Results arrive on the main thread; if the repository returns null, nothing subscribes
        // and neither callback runs.
        stationsRepository.getStationsByTag(tag)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ stations: List<Station> ->
                val elements = mutableListOf<BrowseElement>()


                // This clears the base fragment's elements field, not the local list built below.
                this.elements.clear()
                stations.forEach() { station ->
                    elements.add(StationElement(station))
                }
                updateList(elements)
            }, { error ->
                onDataNotLoaded("Failed to retrieve search stations results", error)
            })
            ?.let { subscriptions?.add(it) }

        Profiler.instance.end("$TAG:loadStations")
    }

}
