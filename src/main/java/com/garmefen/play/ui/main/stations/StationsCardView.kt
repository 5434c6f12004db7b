/*
 * Displays one station as a card, showing its logo, its name and a show count. It reacts to theme
 * changes and opens the station when tapped. The view inflates item_station into itself and wraps
 * itself in a RecyclerView.ViewHolder, so the same binding code serves both as a standalone view
 * and as a list row. Binding subscribes to ChangeTheme events on UIEventBus, and clean() disposes
 * that subscription, so owners should call clean() before discarding the card.
 */
package com.garmefen.play.ui.main.stations

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.SquareImageView
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Station card view
 */
class StationsCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), Themable {
    /**
     * Property initializers and init blocks run in declaration order, so this holder exists before
     * the init block below inflates the layout and calls applyTheme on it.
     */
    val viewHolder: ViewHolder = ViewHolder(this)
    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    fun setStation(station: Station?, screen: Event.ScreenEnum, isFromAudioScreen: Boolean = true) {
        viewHolder.bindStation(station, screen, isFromAudioScreen)
    }

    fun clean() {
        viewHolder.clean()
    }

    /**
     * Holds no view references and looks every child up by id on each use; stationShows is treated
     * as optional.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var uiDisposable: Disposable? = null

        fun bindStation(station: Station?, screen: Event.ScreenEnum, isFromAudioScreen: Boolean) {
            val logoImageUrl = station?.logoImageUrl
            // With a null URL, the logo view is left as it is, so an earlier image can remain.
            if (logoImageUrl != null) {
                GlideManager.getGlide(itemView.context, logoImageUrl).into(itemView.findViewById<SquareImageView>(R.id.logo))
            }

            itemView.findViewById<TextView>(R.id.stationName).text = station?.name
            // For a null station, only the name is cleared; the show count view keeps its previous
            // state.
            if (station != null) {
                if (station.showCount > 0) {
                    itemView.findViewById<TextView>(R.id.stationShows)?.visibility = View.VISIBLE
                    // One show uses its own string. Any other count substitutes the number for
                    // "%@" in an_shows_count; for example, showCount 5 replaces "%@" with "5".
                    if (station.showCount == 1) {
                        itemView.findViewById<TextView>(R.id.stationShows)?.text = StringsManager.getInstance().getString(R.string.an_one_show)
                    } else {
                        itemView.findViewById<TextView>(R.id.stationShows)?.text = StringsManager
                                .getInstance().getString(R.string.an_shows_count).replace("%@", "" + station.showCount, false)
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.stationShows)?.visibility = View.GONE
                }
            }
            // The listener checks the station captured at bind time; a null station makes the tap
            // do nothing.
            itemView.setOnClickListener {
                if (station != null) {
                    StatisticsManager.getInstance().trackStationPress(station, screen)
                    // The station must have a non-null id here, or the !! throws.
                    UIEventBus.getInstance().post(OpenStationEvent(station.id!!, isFromAudioScreen))
                }
            }
            // Theme changes may be posted from any thread, so colours are applied on the main
            // thread. Each bind stores a new subscription in this field, and clean() disposes
            // whichever one was stored last.
            this.uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { applyTheme() }
        }

        fun applyTheme() {
            itemView.findViewById<TextView>(R.id.stationName).setTextColor(UIResources.getInstance().colorT)
            itemView.findViewById<TextView>(R.id.stationShows)?.setTextColor(UIResources.getInstance().colorG)
            itemView.findViewById<CardView>(R.id.card).setCardBackgroundColor(UIResources.getInstance().colorB2)
        }

        fun clean() {
            uiDisposable?.dispose()
        }


    }

    init {
        // The layout must be inflated before applyTheme runs, because applyTheme looks up
        // stationName and card without a null check.
        LayoutInflater.from(context).inflate(R.layout.item_station, this, true)
        viewHolder.applyTheme()
    }
}
