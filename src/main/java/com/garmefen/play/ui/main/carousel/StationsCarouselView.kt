/*
 * Shows one row of station cards for the base carousel, sizing them from the column count and the
 * layout and binding each Station to a StationsCardView.
 */
package com.garmefen.play.ui.main.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.model.Carousel
import com.garmefen.play.ui.main.stations.StationsCardView
import com.garmefen.play.ui.views.Themable

class StationsCarouselView : BaseCarouselView<Station>, Themable {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr) {
    }

    /**
     * A set column count wins and is scaled by 1.1 with margin, e.g. 2 columns passes 2.2. Without
     * one, GRID uses 3.0 with the double margin, and any other layout calls computeCardWidth(2.66)
     * with no margin.
     */
    override fun computeCardWidth() : Int {
        val cardSize : Int
        if (columns == null) {
            if (layout == Carousel.LayoutEnum.GRID) {
                cardSize = Utils.computeCardWidthWithMargin(3.0,
                    context.resources.getDimensionPixelSize(R.dimen.zn_margin_double))
            } else {
                cardSize = Utils.computeCardWidth(2.66)
            }
        } else {
            cardSize = Utils.computeCardWidthWithMargin(columns!!.toDouble() * 1.1,
                context.resources.getDimensionPixelSize(R.dimen.zn_margin_double))
        }
        return cardSize
    }

    override fun computeCardHeight() : Int {
        // Keeps a fixed 1.625 height-to-width ratio, e.g. a width of 200 px gives a height of 325
        // px.
        return (computeCardWidth() * 1.625f).toInt()
    }

    override fun generateView(data: Station): View {
        val view = StationsCardView(context)
        // Unlike the channel cards, no size or theme is set here; the screen must be non-null and
        // the audio flag is forwarded to the card.
        view.setStation(data, screen!!, isFromAudioScreen = isFromAudioScreen)
        return view
    }
}
