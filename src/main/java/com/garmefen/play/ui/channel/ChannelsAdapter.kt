/*
 * Lists channels in a RecyclerView with a header row first, or a single placeholder row when the
 * list is empty. Item count, view type and binding all use the same position mapping, and each
 * view type picks its own layout before the holder is themed.
 */
package com.garmefen.play.ui.channel

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.main.channels.ChannelView

import io.realm.RealmList

class ChannelsAdapter(private val channels: RealmList<Channel>): RecyclerView.Adapter<ChannelView.ViewHolder>() {

    private var TYPE_HEADER = 0
    private val TYPE_CHANNEL = 1
    private val TYPE_NO_RECORDS = 2

    override fun getItemViewType(position: Int): Int {
        if (channels.isEmpty()) {
            return TYPE_NO_RECORDS
        }
        else {
            if (position == 0) {
                return TYPE_HEADER
            }
            else {
                return TYPE_CHANNEL
            }
        }
    }

    override fun onBindViewHolder(holder: ChannelView.ViewHolder, position: Int) {
        if (channels.isEmpty()) {
            holder.bindNoRecords()
        }
        else {
            if (position == 0) {
                holder.bindHeader()
            } else {
                // Position 0 is the header, so rows shift by one: with 3 channels the count is 4
                // and position 2 binds channels[1].
                val show = channels[position - 1]
                holder.bindChannel(show!!, Event.ScreenEnum.STATION)
            }
        }
    }

    override fun getItemCount(): Int {
        if (channels.isEmpty()) {
            // An empty list still shows one no-records row.
            return 1
        }
        else {
            return 1 + channels.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelView.ViewHolder {
        val itemId = when(viewType) {
            TYPE_HEADER -> R.layout.station_channels_list_header
            TYPE_CHANNEL -> R.layout.station_channels_list_entry
            TYPE_NO_RECORDS -> R.layout.no_shows_item

            else -> 0
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(itemId, parent, false)

        val holder = ChannelView.ViewHolder(view, false)
        holder.applyTheme()

        return holder
    }

    override fun onViewRecycled(holder: ChannelView.ViewHolder) {
        // The holder is cleaned before the base class handles recycling.
        holder.clean()

        super.onViewRecycled(holder)
    }

}
