/*
 * Shows a mixed list of search results (headers, stations, channels and countries) in a
 * RecyclerView, each kind with its own row layout. getItemViewType maps an item's class to a
 * view-type code, onCreateViewHolder inflates the layout for that code, and ViewHolder.bind fills
 * the row and sets a click listener that posts an open event on UIEventBus. swapData replaces the
 * whole list and redraws it. Each holder also listens for ChangeTheme events so that header text
 * recolors when the theme changes.
 */
package com.garmefen.play.ui.main.explore

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenBrowseStationsViewEvent
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.model.Event
import com.garmefen.play.model.Tag
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.getLogo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SearchResourceAdapter(private val context: Context) : RecyclerView.Adapter<SearchResourceAdapter.ViewHolder>() {

    /**
     * Holds the very list passed to swapData, not a copy; it starts empty, so getItemCount is zero
     * until the first swap.
     */
    private var elements: List<ExploreItem> = arrayListOf()

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder; the four
     * values must stay distinct or two row kinds would share a layout.
     */
    private var TYPE_STATION = 0
    private val TYPE_CHANNEL = 1
    private val TYPE_HEADER = 2
    private val TYPE_COUNTRY = 3

    /**
     * Highest adapter position bound so far, where -1 means nothing has been bound yet; only
     * onBindViewHolder changes it.
     */
    private var mLastAnimatedItemPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // getItemViewType only returns the four codes above, so the final else branch is not
        // reached through this adapter.
        val id =
            if (viewType == TYPE_STATION) {
                R.layout.station_row
            } else if (viewType == TYPE_CHANNEL) {
                R.layout.search_resource_channel
            } else if (viewType == TYPE_HEADER) {
                R.layout.search_resource_header
            } else if (viewType == TYPE_COUNTRY) {
                R.layout.search_resource_country
            } else 0
        val view = LayoutInflater.from(context).inflate(id, parent, false)
        val viewHolder = ViewHolder(view)
        // Colors the header once at creation, before the first bind and before any ChangeTheme
        // event arrives.
        viewHolder.applyTheme()
        return viewHolder
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    /**
     * A nested class rather than an inner one, so it cannot reach adapter fields and reads colors
     * and managers from their singletons.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The current ChangeTheme subscription for this holder; bind disposes and replaces it.
         */
        private var uiDisposable: Disposable? = null

        fun bind(item: ExploreItem) {
            // Set on every bind because a recycled row may still carry the color from an earlier
            // theme.
            itemView.setBackgroundColor(UIResources.instance.colorB1)
            if(item is ExploreHeader) {
                val header = itemView.findViewById<TextView>(R.id.header)
                header.text = item.title
            } else if (item is ExploreContentStation) {
                itemView.findViewById<TextView>(R.id.stationName).text = item.content.name
                itemView.findViewById<TextView>(R.id.stationName).setTextColor(UIResources.instance.colorT)

                val logo = item.content.images.logo
                itemView.findViewById<TextView>(R.id.stationInfo).setTextColor(UIResources.instance.colorG)
                itemView.findViewById<TextView>(R.id.stationInfo).text = StationsManager.instance.generateStationInfo(item.content)
                // The info line is hidden when generateStationInfo yields no text, so the name is
                // not followed by an empty gap.
                itemView.findViewById<TextView>(R.id.stationInfo).visibility = if(itemView.findViewById<TextView>(R.id.stationInfo).text.isNotEmpty()) View.VISIBLE else View.GONE
                itemView.findViewById<View>(R.id.divider).setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorG, 25))
                itemView.findViewById<CardView>(R.id.card).setCardBackgroundColor(Color.TRANSPARENT)
                // With no logo, the image a recycled row last showed is cleared.
                if(!TextUtils.isEmpty(logo)) GlideManager.getGlide(itemView.context, logo).into(itemView.findViewById<ImageView>(R.id.stationImg))
                else Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.stationImg))

                // Replaces any listener left over from the row's previous item. The id!! throws on
                // tap if the station has no id.
                itemView.setOnClickListener {
                    StatisticsManager.instance.trackStationPress(item.content, Event.ScreenEnum.SEARCH)
                    UIEventBus.instance.post(OpenStationEvent(item.content.id!!))
                }
            } else if (item is ExploreContentChannel) {
                itemView.findViewById<TextView>(R.id.channelName).text = item.content.name
                itemView.findViewById<TextView>(R.id.channelName).setTextColor(UIResources.instance.colorT)
                itemView.findViewById<CardView>(R.id.mask).setCardBackgroundColor(UIResources.instance.colorG)

                itemView.findViewById<TextView>(R.id.channelInfo).setTextColor(UIResources.instance.colorG)
                itemView.findViewById<TextView>(R.id.channelInfo).text = item.content.station?.name
                itemView.findViewById<View>(R.id.dividerChannel).setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorG, 25))
                GlideManager.getGlide(itemView.context, item.content.getLogo()).into(itemView.findViewById<ImageView>(R.id.channelImg))
                // premiumContent!! throws while binding if the channel has no premium flag;
                // otherwise the label shows only when showPremiumLabel returns true.
                itemView.findViewById<ImageView>(R.id.channelPremiumLabel).visibility = if(ProfileManager.instance.showPremiumLabel(item.content.premiumContent!!)) View.VISIBLE else View.GONE

                itemView.setOnClickListener {
                    StatisticsManager.instance.trackChannelPress(item.content, Event.ScreenEnum.SEARCH)
                    UIEventBus.instance.post(OpenChannelEvent(item.content.id!!))
                }
            } else if(item is ExploreContentCountry) {
                itemView.findViewById<TextView>(R.id.countryName).text = item.content.name
                itemView.findViewById<TextView>(R.id.countryName).setTextColor(UIResources.instance.colorT)
                itemView.findViewById<View>(R.id.divider).setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorG, 25))
                itemView.findViewById<CardView>(R.id.card).setCardBackgroundColor(Color.TRANSPARENT)

                itemView.findViewById<ImageView>(R.id.countryImg).setImageResource(item.content.drawableResId)

                itemView.setOnClickListener {
                    // Turns the country into a LOCATION tag: its name fills both name and
                    // algoliaName, and its iso code becomes the id.
                    val location = Tag().also {
                        it.name = item.content.name
                        it.algoliaName = item.content.name
                        it.id = item.content.iso
                        it.type = Tag.TypeEnum.LOCATION
                    }

                    UIEventBus.instance.post(OpenBrowseStationsViewEvent(location))
                }
            }

            // Each bind replaces the theme subscription, so a recycled holder keeps one listener.
            // Events are delivered on the main thread because applyTheme touches views.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.instance.observeEvents(ChangeTheme::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { applyTheme() }
        }

        /**
         * Only header rows contain R.id.header; in other layouts findViewById returns null and the
         * safe call does nothing.
         */
        fun applyTheme() {
            itemView.findViewById<TextView>(R.id.header)?.setTextColor(UIResources.instance.colorG)
        }
    }

    /**
     * Any ExploreItem subtype other than these four throws IllegalArgumentException, so a new
     * subtype needs a branch here, in onCreateViewHolder and in bind.
     */
    override fun getItemViewType(position: Int): Int {
        val item = elements[position]

        return when (item) {
            is ExploreHeader -> {
                TYPE_HEADER
            }
            is ExploreContentStation -> {
                TYPE_STATION
            }
            is ExploreContentChannel -> {
                TYPE_CHANNEL
            }
            is ExploreContentCountry -> {
                TYPE_COUNTRY
            }
            else -> {
                throw IllegalArgumentException("No match found for item: $item")
            }
        }
    }

    /**
     * After binding, the highest-position counter moves only forward: binding 0, 1 and 2 and then
     * scrolling back to 1 leaves it at 2.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = elements[position]
        holder.bind(item)

        if (mLastAnimatedItemPosition < position) {
            mLastAnimatedItemPosition = position
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row with no per-item diff, so each bound holder
     * also renews its theme subscription.
     */
    fun swapData(mNewDataSet: List<ExploreItem>) {
        elements = mNewDataSet
        notifyDataSetChanged()
    }
}
