/*
 * ChannelsListView inflates channels_list into a vertical LinearLayout and fills its
 * channels_container with one card per channel. setChannels first calls clean() on the holder of
 * each existing card and removes the cards. It then either calls renderReplacementView for an
 * empty list, or shows the header and adds cards of one shared width with horizontal margins.
 * Subclasses can override the replacement view, setChannels and createEntryView, while applyTheme
 * is final.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable
import kotlinx.android.synthetic.main.channels_list.view.*

open class ChannelsListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Themable {
    val TAG: String = javaClass.simpleName

    init {
        LayoutInflater.from(context).inflate(R.layout.channels_list, this, true)
        orientation = LinearLayout.VERTICAL
        // This runs after inflation, so header exists, but before any subclass initializer has
        // run.
        applyTheme()
    }

    open fun renderReplacementView() {
        header.visibility = View.GONE
    }

    open fun setChannels(channels: List<Channel>?, screen: Event.ScreenEnum) {
        // Every child is cast to ChannelCardView, so an override of createEntryView has to return
        // that type or this cast throws ClassCastException.
        for (i in 0 until channels_container.childCount) {
            val child = channels_container.getChildAt(i) as ChannelCardView
            child.viewHolder.clean()
        }
        channels_container.removeAllViews()

        // A null list does not match here: the header is made visible and forEach adds no cards.
        if (channels?.size == 0) {
            renderReplacementView()
        } else {
            header.visibility = View.VISIBLE
            val margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin)
            // The width is computed once per call and shared by every card.
            val cardWidth = Utils.computeCardWidth(2.5)
            channels?.forEach { channel ->
                val childView = createEntryView(cardWidth, channel, screen)
                val layoutParams = LayoutParams(
                    cardWidth, LayoutParams.WRAP_CONTENT
                )
                // Only left and right margins are set, with no vertical spacing.
                layoutParams.setMargins(margin, 0, margin, 0)
                channels_container.addView(childView, layoutParams)
            }
        }
    }

    open fun createEntryView(cardWidth: Int, channel: Channel, screen: Event.ScreenEnum): View {
        val childView = ChannelCardView(context)
        childView.setChannel(
            channel,
            screen
        )
        childView.setSizes(cardWidth)
        return childView
    }

    final override fun applyTheme() {
        header.setTextColor(UIResources.instance.colorG)
        setBackgroundColor(UIResources.instance.colorB1)
        // Only direct children are visited, so a card inside channels_container is rethemed here
        // only if that container is itself Themable.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Themable) {
                child.applyTheme()
            }
        }
    }
}
