/*
 * Shows a header and a wrapping row of channel cards fed by a fragment's recommended-channels
 * stream. The constructor inflates the header layout into the view itself and sets the flex
 * settings and left padding. initialize then subscribes to the fragment's observable, and every
 * emitted list is stored in recChannels and drawn by renderUi through setChannels, which rebuilds
 * the card views. clean disposes the subscription and drops the list and fragment. applyTheme
 * recolors the header and background and forwards to any themable child cards.
 */
package com.garmefen.play.ui.main.explore

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.channels.ChannelCardView
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable

class RecommendedChannelsView : FlexboxLayout, Themable {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The inflated views are attached to this view; setChannels later keeps only child 0 and
        // rebuilds every child after it.
        LayoutInflater.from(context).inflate(R.layout.recommended_channels_list, this, true)
        flexWrap = FlexboxLayout.FLEX_WRAP_WRAP
        flexDirection = FlexboxLayout.FLEX_DIRECTION_ROW
        alignItems = FlexboxLayout.ALIGN_ITEMS_CENTER
        alignContent = FlexboxLayout.ALIGN_CONTENT_FLEX_START
        justifyContent = FlexboxLayout.JUSTIFY_CONTENT_FLEX_START
        applyTheme()

        // The same value serves as left padding here and as each card's right margin, so the row
        // starts with that gap and every card has it on its right.
        margin = resources.getDimensionPixelSize(R.dimen.zn_margin_double)
        setPadding(margin, 0, 0, 0)
    }

    val TAG = javaClass.simpleName
    var margin: Int = 0
    private var subscription: Disposable? = null
    private var recChannels: List<Channel>? = null
    private var fragment: ContentFragment? = null

    fun initialize(fragment: ContentFragment) {
        Profiler.getInstance().start("$TAG:initialize")
        this.fragment = fragment

        val header = findViewById<TextView>(R.id.header)
        header.text = StringsManager.getInstance().getString(R.string.an_recommended_shows_title)

        // A null observable leaves subscription null and nothing renders; otherwise each emitted
        // list replaces recChannels and redraws all cards. The refresh below is requested only
        // once the subscription is in place.
        subscription = fragment.recommendedChannelsObservable
            ?.subscribe({ t -> recChannels = t;renderUi() }, { e -> Log.e(TAG, "Failed to initialize", e) })
        ChannelsManager.getInstance().refreshRecommended()

        Profiler.getInstance().end("$TAG:initialize")
    }

    fun renderReplacementView() {
        val header = findViewById<TextView>(R.id.header)
        header.visibility = View.GONE
    }

    fun setChannels(channels: List<Channel>?, screen: Event.ScreenEnum) {

        // Drops every child after index 0 so repeated renders replace the cards instead of
        // stacking them.
        removeViews(1, childCount - 1)

        // An empty list hides the header, while a null list takes the else branch, shows the
        // header and adds no cards.
        if (channels != null && channels.size == 0) {
            renderReplacementView()
        } else {
            val header = findViewById<TextView>(R.id.header)
            header.visibility = View.VISIBLE

            // All cards share one width, and each gets a right margin equal to margin.
            val cardWidth: Int = Utils.computeCardWidthWithMargin(3.0, margin)

            channels?.forEach { channel ->
                val view = createEntryView(cardWidth, channel, screen)

                val lp =
                    FlexboxLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(0, 0, margin, 0)

                addView(view, lp)
            }
        }
    }

    fun renderUi() {
        Profiler.getInstance().start("$TAG:renderUi")

        setChannels(recChannels, Event.ScreenEnum.RECOMMENDED)

        Profiler.getInstance().end("$TAG:renderUi")
    }

    fun createEntryView(width: Int, channel: Channel, screen: Event.ScreenEnum): View {
        val entryView = ChannelCardView(context)
        entryView.setSizes(width)
        entryView.setChannel(channel, screen)
        return entryView
    }

    override fun applyTheme() {

        val header = findViewById<TextView>(R.id.header)
        header.setTextColor(UIResources.getInstance().colorG)

        setBackgroundColor(UIResources.getInstance().colorB1)

        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is Themable) {
                view.applyTheme()
            }
        }
    }

    /**
     * Disposing stops further lists from reaching renderUi; initialize reassigns the subscription
     * if called again.
     */
    fun clean(){

        recChannels = null
        fragment = null
        subscription?.dispose()
        subscription = null
    }
}
