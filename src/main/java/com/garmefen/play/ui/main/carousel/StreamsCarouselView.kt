/*
 * Shows one row of stream cards for the base carousel. It picks a video, live or podcast entry
 * view for each Stream and derives the card height from the card width.
 */
package com.garmefen.play.ui.main.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.ui.main.home.LiveStreamEntry
import com.garmefen.play.ui.main.home.PodcastEntry
import com.garmefen.play.ui.main.home.StreamEntry
import com.garmefen.play.ui.main.home.VideoStreamEntry
import com.garmefen.play.ui.views.Themable

class StreamsCarouselView : BaseCarouselView<Stream>, Themable {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr) {
    }

    /**
     * Without a column count, 1.4 is used, and unlike the channel and station rows the count is
     * not scaled by 1.1.
     */
    override fun computeCardWidth() = Utils.computeCardWidthWithMargin(columns?.toDouble() ?: 1.4,
        context.resources.getDimensionPixelSize(R.dimen.zn_margin_double))

    override fun computeCardHeight() : Int {
       // The height is 0.73 times the width, truncated, e.g. a width of 400 px gives a height of
       // 292 px.
       return (computeCardWidth().toFloat() * 0.73).toInt()
    }

    override fun generateView(data: Stream): View {
        // The video check comes first, so a video stream gets a VideoStreamEntry even when it is
        // live; only non-video streams are split by the live flag.
        return  if (Utils.isVideo(data)) {
            val videoStreamEntry = VideoStreamEntry(context)
            videoStreamEntry.setStream(data, true)
            videoStreamEntry
        } else {
            val streamEntry: StreamEntry =
                if (data.live)
                    LiveStreamEntry(context).apply {
                        this.setStream(data)
                    }
                else
                    PodcastEntry(context).apply {
                        this.setStream(data)
                    }

            streamEntry
        }
    }
}
