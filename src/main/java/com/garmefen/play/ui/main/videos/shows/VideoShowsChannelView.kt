/*
 * Shows one recommended channel as a tappable header above a container of video stream tiles.
 * initialize records the fragment, requests a refresh of the channel and subscribes to its
 * observable. Every emission replaces the stored channel and calls renderUi, which rebuilds the
 * tiles, or hides the whole view when the channel has no streams. Tapping the header posts an
 * OpenChannelEvent carrying the channel id to the UI event bus. clean disposes the subscription
 * and clears the references.
 */
package com.garmefen.play.ui.main.videos.shows

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.home.LiveStreamEntry
import com.garmefen.play.ui.main.home.VideoStreamEntry
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable

class VideoShowsChannelView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr),
        View.OnClickListener,
        Themable {

    private var channel: Channel? = null
    private var fragment: ContentFragment? = null
    val TAG = this.javaClass.simpleName

    init {
        LayoutInflater.from(context).inflate(R.layout.video_shows_channel_view, this, true)

        // Must follow the inflate above, since applyTheme looks up the header and the stream
        // container inside the inflated layout.
        applyTheme()

        orientation = VERTICAL
    }

    override fun applyTheme() {
        findViewById<TextView>(R.id.header).setTextColor(UIResources.getInstance().colorG)
        // Only children that are LiveStreamEntry are re-themed here; the header gets its colour
        // above.
        for (i in 0 until findViewById<LinearLayout>(R.id.streams_container).childCount){
            if(findViewById<LinearLayout>(R.id.streams_container).getChildAt(i) is LiveStreamEntry){
                (findViewById<LinearLayout>(R.id.streams_container).getChildAt(i) as LiveStreamEntry)
                        .applyTheme()
            }
        }
    }

    private var subscription: Disposable? = null

    fun initialize(channelId: String, contentFragment: ContentFragment) {
        fragment = contentFragment

        ChannelsManager.getInstance().refreshChannel(channelId)

        // Disposing the previous subscription lets the view be initialized again for another
        // channel without two observables updating it.
        subscription?.dispose()
        subscription = contentFragment.getChannelObservable(channelId)
                ?.subscribe({ newChannel ->
                    channel = newChannel
                    renderUi()
                }, { error ->
                    Log.e(TAG, "Failed to initialize", error)
                })
    }

    private fun renderUi() {
        Profiler.getInstance().start(TAG + ":renderUi")
        if(channel != null && channel!!.streams != null && channel!!.streams!!.isNotEmpty()) {
            // Only show this row if there are at least one stream
            visibility = View.VISIBLE
            // The name is upper-cased with a trailing marker, so a channel named news shows as
            // "NEWS > "; a null name throws.
            findViewById<TextView>(R.id.header).text = channel!!.name!!.toUpperCase() + " > "
            findViewById<TextView>(R.id.header).setOnClickListener(this)

            // Existing tiles are removed first so each emission rebuilds the list instead of
            // appending duplicates.
            findViewById<LinearLayout>(R.id.streams_container).removeAllViewsInLayout()
            val width = Utils.computeRecentVideoStreamWidth()
            // Tiles keep a fixed aspect ratio: a width of 300 px gives a height of 219 px.
            val height = (width.toFloat() * .73f).toInt()

            val marginSize = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            for (idx: Int in 0 until channel!!.streams!!.count()) {
                var stream = channel!!.streams!!.get(idx)
                Log.d(TAG, "addView")
                val widget = VideoStreamEntry(context)
                val layoutParams = LayoutParams(width, height)

                /* Left margin before the first stream, right margin after every stream but the last */
                val margin = if (channel!!.streams!!.size > 1 && idx < channel!!.streams!!.size - 1)
                    marginSize
                else
                    0
                // With three streams and margin m, the left and right margins are (m, m), (0, m)
                // and (0, 0); a single stream gets only a left margin.
                layoutParams.setMargins(if (idx == 0) marginSize else 0, 0, margin, 0)

                widget.setStream(stream, true)
                findViewById<LinearLayout>(R.id.streams_container).addView(widget, layoutParams)
            }

        } else {
            // Hide it gone
            visibility = View.GONE
        }
        Profiler.getInstance().end(TAG + ":renderUi")
    }

    override fun onClick(v: View?) {
        // Relies on renderUi having stored a channel with an id; the listener is attached only in
        // that branch.
        UIEventBus.getInstance().post(OpenChannelEvent(channel!!.id!!))
    }

    fun clean() {
        channel = null
        subscription?.dispose()
        subscription = null
        fragment = null
    }
}
