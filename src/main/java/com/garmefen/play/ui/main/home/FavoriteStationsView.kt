/*
 * Shows the favorite stations through the inherited StationsListView list, passing on at most the
 * first four stations and setting the header text from StringsManager on each non-null update.
 * initialize only asks StationsManager to refresh favorites, timed by Profiler; the stations
 * themselves arrive later through setStations.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.ui.main.stations.StationsListView
import com.garmefen.play.ui.views.Themable

/**
 * Favorite stations, showing at most DISPLAY_LIMIT entries under a header.
 */
class FavoriteStationsView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyle: Int = 0) : StationsListView(context, attrs, defStyle)
    , Themable {

    private val DISPLAY_LIMIT = 4

    fun initialize() {
        Profiler.instance.start(TAG + ":initialize")
        StationsManager.instance.refreshFavorites()
        Profiler.instance.end(TAG + ":initialize")
    }

    override fun setStations(stations: List<Station>?, screen: Event.ScreenEnum) {
        // A null list leaves the current rows and header as they were.
        if (stations != null) {
            val header = StringsManager.instance.getString(R.string.an_favorite_stations_title)

            // With six favorites, subList(0, 4) passes a view of the first four; a list of four or
            // fewer goes through unchanged.
            if (stations.size > DISPLAY_LIMIT) {
                super.setStations(stations.subList(0, DISPLAY_LIMIT), screen)
            } else {
                super.setStations(stations, screen)
            }
            val headerView: TextView = findViewById<TextView>(R.id.header)
            headerView.setText(header)
        }
    }
}
