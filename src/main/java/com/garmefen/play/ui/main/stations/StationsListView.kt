/*
 * Shows a headed list of StationsCardView cards inside the stations_container of the stations_list
 * layout, or hides itself when there are no stations. Each setStations call rebuilds the list from
 * scratch through renderUi, disposing and removing the old cards first. Subclasses can override
 * setStations, generateStationView to use other card views, and renderReplacementView to show
 * something other than an empty gap.
 */
package com.garmefen.play.ui.main.stations

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable

/**
 * List of station cards
 */
open class StationsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), Themable {

    /**
     * Taken from the runtime class, so subclasses log and profile under their own names.
     */
    val TAG = this.javaClass.simpleName

    var screen: Event.ScreenEnum = Event.ScreenEnum.FAVORITE

    var margin: Int = resources.getDimensionPixelSize(R.dimen.zn_margin_double)

    override fun applyTheme() {
        findViewById<TextView>(R.id.header).setTextColor(UIResources.getInstance().colorG)
        // Only direct children that implement Themable are re-themed.
        for (i in 0 until childCount) {
            if (getChildAt(i) is Themable) {
                (getChildAt(i) as Themable).applyTheme()
            }
        }
    }



    open fun setStations(stations: List<Station>?, screen: Event.ScreenEnum) {
        renderUi(stations, screen)
    }

    open fun renderReplacementView() {
        // The default for an empty list is to hide the whole view, header included.
        visibility = View.GONE
    }

    private fun renderUi(favoriteStations: List<Station>?, screen: Event.ScreenEnum) {
        Log.d(TAG, "renderUi  ${favoriteStations?.size}")
        Profiler.getInstance().start(TAG + ":renderUi")
        // Old cards are cleaned and removed first so repeated calls replace the list rather than
        // append to it.
        for (i in 0 until findViewById<LinearLayout>(R.id.stations_container).childCount) {
            (findViewById<LinearLayout>(R.id.stations_container).getChildAt(i) as? StationsCardView)?.clean()
        }
        findViewById<LinearLayout>(R.id.stations_container).removeAllViews()
        // A null list is treated the same as an empty one.
        val stations = favoriteStations ?: emptyList()
        if (stations.isEmpty()) {
            renderReplacementView()
        } else {
            visibility = View.VISIBLE
            findViewById<TextView>(R.id.header).visibility=View.VISIBLE
            val margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            // Every card has the same size. The height is 1.625 times the width, so a 400 px card
            // is 650 px tall.
            val cardWidth = Utils.computeCardWidthWithMargin(2.66, margin)
            val totalHeight = (cardWidth * 1.625f).toInt()

            for (station in stations) {
                Log.d(TAG, "addView")
                val v = generateStationView(station, screen)
                val lp = LayoutParams(cardWidth, totalHeight)
                // Cards get the double margin on the left, top and bottom and none on the right,
                // so each gap between neighbouring cards is a single margin wide.
                lp.setMargins(margin, margin,  0, margin)
                findViewById<LinearLayout>(R.id.stations_container).addView(v,lp)
            }
        }
        // Paired with the start call above, so the profiler measures one full rebuild.
        Profiler.getInstance().end(TAG + ":renderUi")
    }

    open fun generateStationView(station: Station?, screen: Event.ScreenEnum): View {
        // Default cards pass isFromAudioScreen as false, so taps open stations with that flag
        // cleared.
        return StationsCardView(context).also { it.setStation(station, screen, false) }
    }

    init {
        // The layout must be inflated before applyTheme runs, because applyTheme looks up the
        // header without a null check.
        inflate(context, R.layout.stations_list, this)
        applyTheme()
        orientation = VERTICAL
    }


}
