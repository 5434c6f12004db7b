/*
 * Feeds a RecyclerView from a mixed element list, picking a layout per element and leaving binding
 * and cleanup to StreamView.ViewHolder. Every holder gets the screen for its events, and on
 * CHANNEL screens each holder hides its image when it is created. The list may hold only
 * HeaderWrapper, ActionWrapper and StreamWrapper elements, because anything else is cast to
 * StreamWrapper in getItemViewType.
 */
package com.garmefen.play.ui.channel

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.model.Event

/**
 * Rows are HeaderWrapper, StreamWrapper or ActionWrapper elements, in the order given; on a channel
 * page every stream is of the same show, so rows show the date instead of the show's logo and name.
 */
class StreamsAdapter(private var elements: List<Any>, private val screen: Event.ScreenEnum): RecyclerView.Adapter<StreamView.ViewHolder>() {

    private val TYPE_HEADER = 0
    private val TYPE_STREAM = 1
    private val TYPE_VIDEO_STREAM = 2
    private val TYPE_ACTION = 3

    fun setElements(elements: List<StreamWrapper>) {
        this.elements = elements
    }

    /**
     * Video streams, as Utils.isVideo judges them, get their own view type, so they inflate
     * video_stream_row and RecyclerView never reuses one of their holders for an audio row.
     */
    override fun getItemViewType(position: Int): Int {
        val element = elements[position]
        return when (element) {
            is HeaderWrapper -> TYPE_HEADER
            is ActionWrapper -> TYPE_ACTION
            else -> if (Utils.isVideo((element as StreamWrapper).stream)) TYPE_VIDEO_STREAM else TYPE_STREAM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamView.ViewHolder {
        val itemId = when (viewType) {
            TYPE_HEADER -> R.layout.stream_header
            TYPE_ACTION -> R.layout.stream_action
            TYPE_VIDEO_STREAM -> R.layout.video_stream_row
            else -> R.layout.stream_row
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(itemId, parent, false)

        val holder = StreamView.ViewHolder(view)
        holder.screen = screen
        // hideImage runs once per holder, at creation, so it holds for every stream later bound to
        // that holder.
        if (screen == Event.ScreenEnum.CHANNEL) {
            holder.hideImage()
        }
        holder.applyTheme()

        return holder
    }

    override fun onBindViewHolder(holder: StreamView.ViewHolder, position: Int) {
        val element = elements[position]
        when (element) {
            is HeaderWrapper -> holder.bindHeader(element)
            is ActionWrapper -> holder.bindAction(element)
            is StreamWrapper -> holder.bindStream(element)
        }
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    override fun onViewRecycled(holder: StreamView.ViewHolder) {
        // holder.clean() runs each time a row is recycled, before the holder can be bound to
        // another element.
        holder.clean()

        super.onViewRecycled(holder)
    }
}
