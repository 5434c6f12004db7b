/*
 * Shows one row of channel cards, supplying the base carousel with card sizes and a themed
 * ChannelCardView for each Channel.
 */
package com.garmefen.play.ui.main.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.ui.main.channels.ChannelCardView
import com.garmefen.play.ui.views.Themable

class ChannelsCarouselView : BaseCarouselView<Channel>, Themable {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr) {
    }

    /**
     * Without a column count, 3.0 is used; the value is scaled by 1.1 in both cases, so 4 columns
     * passes 4.4 and null passes 3.3, together with the double-margin dimension.
     */
    override fun computeCardWidth() =
        Utils.computeCardWidthWithMargin((columns?.toDouble() ?: 3.0) * 1.1,
            context.resources.getDimensionPixelSize(R.dimen.zn_margin_double))

    /**
     * The height follows the card's own content.
     */
    override fun computeCardHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Sizes the card before theming it and binding the data; screen must be non-null by the time
     * any card is built.
     */
    override fun generateView(data: Channel): View {
        val view = ChannelCardView(context)
        view.setSizes(computeCardWidth())
        view.applyTheme()
        view.setChannel(data, screen!!)
        return view
    }
}
