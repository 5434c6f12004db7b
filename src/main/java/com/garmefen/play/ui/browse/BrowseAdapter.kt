/*
 * Shows a flat list of browse rows in a RecyclerView, where each element's runtime type picks one
 * of four row layouts: station, tag, tag child or header. getItemViewType maps each element to a
 * type code, onCreateViewHolder inflates the matching layout, and ViewHolder.bind fills it.
 * Colours come from the UIResources singleton, and station logos load through GlideManager.
 * updateElements swaps the whole list and redraws every row. Tapping a row posts an event on
 * UIEventBus: a station opens that station and is tracked in StatisticsManager, and a tag opens
 * either a child tag list or its stations.
 */
package com.garmefen.play.ui.browse

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.OpenBrowseStationsViewEvent
import com.garmefen.play.data.bus.OpenBrowseTagsViewEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.model.Event
import com.garmefen.play.model.Tag
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.UIResources

class BrowseAdapter (context:Context) : RecyclerView.Adapter<BrowseAdapter.ViewHolder>() {
    private var context :Context
    /**
     * View-type codes are returned by getItemViewType and matched in onCreateViewHolder, and they
     * only need to differ from one another.
     */
    private var TYPE_HEADER=1
    private var TYPE_BROWSE_STATION=0
    private var TYPE_BROWSE_TAG=2
    private var TYPE_BROWSE_TAG_CHILD=3
    /**
     * Starts empty, so getItemCount is 0 until updateElements is called.
     */
    private var elements:List<BrowseElement> = ArrayList()
    /**
     * Holds the highest position bound so far; binding positions 0, 1, 2 and then 1 leaves it at
     * 2.
     */
    private var mLastAnimatedItemPosition = -1

    init {
        this.context=context
    }

    /**
     * Every type from getItemViewType maps to a layout here; a new type added there without a
     * branch here leaves layoutId at 0 and the inflate fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var layoutId=0
        if (viewType==TYPE_BROWSE_STATION){
            layoutId=R.layout.station_row
        }
        else if (viewType==TYPE_HEADER){
            layoutId=R.layout.browse_stations_header
        }
        else if (viewType==TYPE_BROWSE_TAG){
            layoutId=R.layout.tag_row
        }
        else if (viewType==TYPE_BROWSE_TAG_CHILD){
            layoutId=R.layout.tag_row_child
        }
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view: View = LayoutInflater.from(context).inflate(layoutId, parent,false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    override fun getItemViewType(position: Int): Int {
        val elem=elements.get(position)
        if (elem is StationElement){
            return TYPE_BROWSE_STATION
        }
        else if(elem is TagChildElement){
            return TYPE_BROWSE_TAG_CHILD
        }
        else if (elem is TagElement){
            return TYPE_BROWSE_TAG
        }
        else{
            return TYPE_HEADER
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(elements.get(position))
        if (mLastAnimatedItemPosition < position) {
            mLastAnimatedItemPosition = position
        }
    }

    fun updateElements(mNewDataSet: List<BrowseElement>) {
        // The list is kept as passed, not copied, and notifyDataSetChanged rebinds every visible
        // row instead of animating individual changes.
        this.elements=mNewDataSet
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView) {
        fun bind(element: BrowseElement) {
            // A recycled holder may still hold state from another element of the same type, so
            // each branch sets every view property it uses.
            if (element is TagChildElement){
                itemView.findViewById<View>(R.id.divider)
                        .setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorG,25))
                showTag(element.tag.name)
                val genreCardView = itemView.findViewById<CardView>(R.id.card)
                // A flag is shown only for a location tag with no children. Otherwise the card is
                // hidden, so a recycled row does not keep an earlier flag.
                if (element.tag.type==Tag.TypeEnum.LOCATION && element.tag.children.isEmpty() ){
                    genreCardView.visibility = View.VISIBLE
                    val imageView = itemView.findViewById<ImageView>(R.id.countryImg)
                    imageView.setImageResource(CountryUtils.getFlagByIso(element.tag.isoCode))
                }else{
                    genreCardView.visibility = View.GONE
                }
            }
            else if (element is TagElement){
                var lay = itemView.findViewById<LinearLayout>(R.id.tag_content)
                val type = element.tag.type
                lay.setBackgroundResource(Utils.getBackgroundResourceIdByTag(type))
                showTag(element.tag.name)
            }
            else if (element is HeaderElement){
                val textView = itemView.findViewById<TextView>(R.id.title)
                textView.text = element.title
                itemView.findViewById<TextView>(R.id.title).setTextColor(UIResources.getInstance().colorG)
                itemView.findViewById<View>(R.id.divider)
                    .setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorG,25))
            }
            else if (element is StationElement){
                itemView.findViewById<TextView>(R.id.stationName).text = element.station.name
                itemView.findViewById<TextView>(R.id.stationName).setTextColor(UIResources.getInstance().colorT)
                val stationUrl = element.station.images.logo
                itemView.findViewById<View>(R.id.divider)
                    .setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorG,25))

                itemView.findViewById<CardView>(R.id.card).setCardBackgroundColor(Color.TRANSPARENT)
                // An empty or null logo URL skips the Glide load entirely.
                if (!TextUtils.isEmpty(stationUrl)){
                    GlideManager.getGlide(itemView.context, stationUrl)
                            .into(itemView.findViewById<ImageView>(R.id.stationImg))
                }
                itemView.findViewById<TextView>(R.id.stationInfo).setTextColor(UIResources.getInstance().colorG)
                itemView.findViewById<TextView>(R.id.stationInfo).text = StationsManager.getInstance().generateStationInfo(element.station)
                // Hidden when generateStationInfo returns an empty string, shown for any non-empty
                // text.
                itemView.findViewById<TextView>(R.id.stationInfo).visibility = if ( itemView.findViewById<TextView>(R.id.stationInfo).text.length > 0) View.VISIBLE else View.GONE
            }
            // Set again on every bind, replacing the listener left from the row's previous
            // element. A HeaderElement matches neither branch, so tapping a header does nothing.
            itemView.setOnClickListener {
                if (element is StationElement){
                    StatisticsManager.getInstance().trackStationPress(element.station, Event.ScreenEnum.SEARCH)
                    // The station id must be non-null; a null id throws when the row is tapped.
                    UIEventBus.getInstance().post(OpenStationEvent(element.station.id!!))
                }else if (element is TagElement){
                    // A tag with children opens another tag list, while a tag whose children.size
                    // is 0 opens its stations.
                    if (element.tag.children.size != 0) {
                        UIEventBus.getInstance().post(OpenBrowseTagsViewEvent(element.tag))
                    }else{
                        UIEventBus.getInstance().post(OpenBrowseStationsViewEvent(element.tag))
                    }
                }
            }
        }

        /**
         * Used by both tag layouts, so each of them must contain title and arrowDownload views.
         */
        private fun showTag(name: String) {
            itemView.setBackgroundColor(UIResources.getInstance().colorB1)
            itemView.findViewById<TextView>(R.id.title).text = name
            itemView.findViewById<TextView>(R.id.title).setTextColor(UIResources.getInstance().colorT)
            itemView.findViewById<ImageView>(R.id.arrowDownload)
                    .setColorFilter(UIResources.getInstance().colorA, android.graphics.PorterDuff.Mode.SRC_ATOP)

        }


    }
}
