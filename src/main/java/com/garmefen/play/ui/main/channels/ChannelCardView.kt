/*
 * Shows one channel as a card: the view inflates its layout and hands all binding and theming to a
 * nested holder built around itself. The holder fills the logo, title and premium label, and makes
 * a click record a statistic and post an open-channel event. It also subscribes to theme-change
 * events and, on the favourites screen, to the downloaded streams, whose matches with the
 * channel's streams drive a count badge. A bind disposes the earlier theme subscription, and on
 * the favourites screen the earlier downloads one, before starting new ones; clean() stops both.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Card view of channel
 */
class ChannelCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    val TAG: String = ChannelCardView::class.java.simpleName

    /**
     * Holder wrapping this view itself; setChannel and applyTheme only forward to it.
     */
    val viewHolder: ViewHolder

    init {
        LayoutInflater.from(context).inflate(R.layout.channel_card_view, this, true)
        viewHolder = ViewHolder(this)
        // Colours are set at construction, so the card is themed even before any channel is bound.
        viewHolder.applyTheme()
    }

    /**
     * Sides are truncated fractions of cardSize, e.g. 320 gives a 200x200 image holder and a
     * 228x177 mask.
     */
    fun setSizes(cardSize: Int) {
        findViewById<CardView>(R.id.image_holder).layoutParams.width = (cardSize / 1.6).toInt()
        findViewById<CardView>(R.id.image_holder).layoutParams.height = (cardSize / 1.6).toInt()

        findViewById<CardView>(R.id.mask).layoutParams.width = (cardSize / 1.4).toInt()
        findViewById<CardView>(R.id.mask).layoutParams.height = (cardSize / 1.8).toInt()
    }

    fun setChannel(channel: Channel, screen: Event.ScreenEnum) {
        viewHolder.bindChannel(channel, screen)
    }

    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    /**
     * Channel view holder
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Kept so a rebind or clean() can end the theme subscription.
         */
        private var uiDisposable: Disposable? = null
        private var downloadsCountDisposable: Disposable? = null

        /**
         * Bind channel
         */
        fun bindChannel(channel: Channel, screen: Event.ScreenEnum) {
            // logo
            channel.logo?.let {
                GlideManager.getGlide(
                    itemView.context,
                    it
                ).into(itemView.findViewById(R.id.image))
            }

            // title
            itemView.findViewById<TextView>(R.id.title).text = channel.name

            // Premium label
            itemView.findViewById<ImageView>(R.id.channelPremiumLabel).visibility =
                if (ProfileManager.instance.showPremiumLabel(channel.premiumContent))
                    View.VISIBLE
                else
                    View.GONE

            // on click event
            itemView.setOnClickListener {
                StatisticsManager.instance.trackChannelPress(channel, screen)
                // Fails with a null-pointer exception at click time if the channel has no id.
                UIEventBus.instance.post(OpenChannelEvent(channel.id!!))
            }

            // Without this dispose, a holder bound several times would get one theme callback per
            // earlier bind.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.instance.observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                applyTheme()
            }

            // number of downloaded streams
            if (screen == Event.ScreenEnum.FAVORITE) {
                downloadsCountDisposable?.dispose()
                // With no streams the old subscription is already disposed and no new one starts,
                // so the badge is hidden as for a zero count.
                if (channel.streams.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.count_textView)?.visibility = View.GONE
                } else {
                    // Each emission of downloaded stream ids recounts this channel's streams found
                    // in it, e.g. streams a, b, c with b and c downloaded show "2", while a count
                    // of 0 hides the badge. The empty error handler swallows failures and leaves
                    // the badge as it was.
                    downloadsCountDisposable =
                        DownloadManager.instance.downloadedStreams.observeOn(
                            AndroidSchedulers.mainThread()
                        ).subscribe({ list ->
                            val size = channel.streams!!.count {
                                it.id in list!!
                            }
                            itemView.findViewById<TextView>(R.id.count_textView)
                                ?.text = size.toString()
                            itemView.findViewById<TextView>(R.id.count_textView)?.visibility =
                                if (size == 0) View.GONE else View.VISIBLE
                        }, {

                        })
                }
            } else {
                // INVISIBLE keeps the badge's space in the layout on other screens, unlike the
                // GONE used on favourites.
                itemView.findViewById<TextView>(R.id.count_textView)?.visibility =
                    View.INVISIBLE
            }
        }

        /**
         * Reads the colours from UIResources on every call, so repeating it after a theme change
         * picks up the new palette. Title, header and count badge are looked up null-safely, while
         * mask and bg are expected to exist.
         */
        fun applyTheme() {
            itemView.findViewById<TextView>(R.id.title)?.setTextColor(
                UIResources.instance.colorT
            )
            itemView.findViewById<TextView>(R.id.header)?.setTextColor(
                UIResources.instance.colorG
            )

            // download
            itemView.findViewById<TextView>(R.id.count_textView)?.background?.setColorFilter(
                UIResources.instance.colorA,
                PorterDuff.Mode.SRC_IN
            )
            itemView.findViewById<TextView>(R.id.count_textView)
                ?.setTextColor(UIResources.instance.colorT)

            // mask
            val b2 = UIResources.instance.colorB2
            // Alpha 60 of 255 makes the gradient fade from solid b2 at the bottom-left to mostly
            // transparent b2 at the top-right.
            val fadedB2 = ColorUtils.setAlphaComponent(b2, 60)
            itemView.findViewById<CardView>(R.id.mask)
                .setCardBackgroundColor(UIResources.instance.colorG)

            itemView.findViewById<View>(R.id.bg).background = GradientDrawable(
                GradientDrawable.Orientation.BL_TR, intArrayOf(b2, fadedB2)
            )
        }

        /**
         * After this the card no longer follows theme changes or download counts until bindChannel
         * runs again.
         */
        fun clean() {
            uiDisposable?.dispose()
            downloadsCountDisposable?.dispose()
        }
    }
}
