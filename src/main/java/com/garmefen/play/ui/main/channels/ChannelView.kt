/*
 * ChannelView inflates a channel list entry layout and hands all binding and theming to its nested
 * RecyclerView.ViewHolder, which can also be used directly inside a RecyclerView. The holder has
 * three binding modes on the same itemView: a no-records placeholder that may also carry a banner
 * ad, a header text, and a channel row. The bindedNoRecords flag records whether the placeholder
 * mode is active, so switching to another mode destroys the banner. uiDisposable holds the
 * theme-change subscription that bindChannel creates, and clean() releases that subscription, the
 * banner and the banner container's views.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.ads.banner.BannerAdCallback
import com.garmefen.play.ads.banner.BannerAdsViewWrapper
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.AdConfig
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.ShowImageView
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ChannelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Themable {
    val TAG: String = ChannelView::class.java.simpleName

    /**
     * Created with showStation = true, so a channel bound through setChannel always shows its
     * station suffix.
     */
    val viewHolder: ViewHolder

    init {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // holder can find them through itemView.
        LayoutInflater.from(context).inflate(R.layout.station_channels_list_entry, this, true)
        viewHolder = ViewHolder(this, true)
        viewHolder.applyTheme()
    }

    fun setChannel(channel: Channel, screen: Event.ScreenEnum) {
        viewHolder.bindChannel(channel, screen)
    }

    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    /**
     * showStation only affects bindChannel, choosing between showing the station view and setting
     * it to GONE.
     */
    class ViewHolder(view: View, var showStation: Boolean) :
        RecyclerView.ViewHolder(view) {

        @Volatile
        private var bindedNoRecords = false
        private var uiDisposable: Disposable? = null
        private var bannerAdsViewWrapper: BannerAdsViewWrapper? = null
        /**
         * A repeated call returns early, so the banner is not rebuilt on rebind. Otherwise it
         * shows and themes the no-shows card and, when the PROGRAM_LIST placement has a banner,
         * destroys any earlier wrapper before creating a new one.
         */
        fun bindNoRecords() {
            if (bindedNoRecords) {
                //NO CHANGES
                return
            }
            bindedNoRecords = true
            itemView.findViewById<CardView>(R.id.no_shows_item).visibility = View.VISIBLE
            itemView.findViewById<CardView>(R.id.no_shows_item)
                .setCardBackgroundColor(UIResources.instance.colorB2)
            itemView.findViewById<CardView>(R.id.no_shows_item)
                .findViewById<TextView>(R.id.title_textView).text =
                StringsManager.instance.getString(R.string.no_shows_in_station_message)
            itemView.findViewById<CardView>(R.id.no_shows_item)
                .findViewById<TextView>(R.id.title_textView).setTextColor(UIResources.instance.colorT)
            if (AdsManager.instance.hasBanner(AdConfig.PlacementEnum.PROGRAM_LIST))  {
                bannerAdsViewWrapper?.destroy()
                bannerAdsViewWrapper = AdsManager.instance.createBannerMRecView(itemView.context, AdConfig.PlacementEnum.PROGRAM_LIST)
                bannerAdsViewWrapper?.setBannerAdCallback(object : BannerAdCallback {
                    override fun onBannerLoaded() {
                        Log.v("Loaded", "")
                    }

                    override fun onBannerError(string: String) {
                        Log.v("Error", string)
                    }
                })
                // The container is emptied before adding, so it holds one banner view at most, and
                // it is brought to the front so it draws over overlapping siblings. loadAd runs
                // only after the view is attached.
                itemView.findViewById<LinearLayout?>(R.id.bannerContainer)?.removeAllViews()
                itemView.findViewById<LinearLayout?>(R.id.bannerContainer)
                    ?.addView(bannerAdsViewWrapper?.getBannerView())
                itemView.findViewById<LinearLayout?>(R.id.bannerContainer)?.bringToFront()
                bannerAdsViewWrapper?.loadAd()
            }
        }

        /**
         * Leaving the placeholder mode destroys the banner; bindChannel does the same.
         */
        fun bindHeader() {
            if (bindedNoRecords) {
                bannerAdsViewWrapper?.destroy()
            }
            bindedNoRecords = false
            itemView.findViewById<TextView>(R.id.header).text = StringsManager.instance.getString(R.string.an_shows)
        }

        fun bindChannel(channel: Channel, screen: Event.ScreenEnum) {
            if (bindedNoRecords) {
                bannerAdsViewWrapper?.destroy()
            }
            bindedNoRecords = false
            itemView.findViewById<ShowImageView>(R.id.show_imageView).setImageUrl(channel.logo)
            itemView.findViewById<ShowImageView>(R.id.show_imageView)
                .setIsPremium(ProfileManager.instance.showPremiumLabel(channel.premiumContent))
            itemView.findViewById<TextView>(R.id.title).text = channel.name
            // The count text starts with a " • " separator only when the localized date is
            // non-empty. Example: streamCount 3 with a date gives " • " followed by the count
            // string with every "%@" replaced by "3". A streamCount of exactly 1 uses the singular
            // string instead.
            val lastUpdated: String = DateUtil.getLocalizedRecentDate(channel.lastUpdated)
            itemView.findViewById<TextView>(R.id.podcasts_count).text = if (lastUpdated.isEmpty()) "" else " \u2022 "
            if (channel.streamCount == 1) {
                itemView.findViewById<TextView>(R.id.podcasts_count).append(
                    StringsManager.instance.getString(
                        R.string.an_one_podcast
                    )
                )
            } else {
                itemView.findViewById<TextView>(R.id.podcasts_count).append(
                    StringsManager.instance.getString(R.string.an_podcasts_count)
                        .replace("%@", "${channel.streamCount}", false)
                )
            }
            itemView.findViewById<TextView>(R.id.updated).text = lastUpdated
            if (showStation) {
                itemView.findViewById<TextView>(R.id.station).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.station).text = " \u2022 ${channel.station?.name}"
            } else {
                itemView.findViewById<TextView>(R.id.station).visibility = View.GONE
            }
            // The listener is set again on every bind, so it captures the current channel. It
            // tracks the press before posting the open event, and channel.id must be non-null or
            // !! throws.
            itemView.setOnClickListener {
                StatisticsManager.instance.trackChannelPress(channel, screen)
                UIEventBus.instance.post(OpenChannelEvent(channel.id!!))
            }

            // Each bind replaces the theme subscription, so a recycled holder keeps one listener.
            uiDisposable?.dispose()
            // Results are delivered on the main thread because applyTheme changes views. Each
            // ChangeTheme event re-runs applyTheme for this row.
            uiDisposable = UIEventBus.instance.observeEvents(ChangeTheme::class.java).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe {
                applyTheme()
            }
        }

        /**
         * Each lookup is nullable with ?., so the same method works whether the current layout has
         * the header, the divider or the row views. The divider uses colorG passed through
         * getColorWithOpacity with 25.
         */
        fun applyTheme() {
            itemView.findViewById<TextView?>(R.id.title)?.setTextColor(UIResources.instance.colorT)
            itemView.findViewById<View?>(R.id.divider)?.setBackgroundColor(
                Utils.getColorWithOpacity(
                    UIResources.instance.colorG,
                    25
                )
            )
            itemView.findViewById<TextView?>(R.id.podcasts_count)?.setTextColor(UIResources.instance.colorG)
            itemView.findViewById<TextView?>(R.id.station)?.setTextColor(UIResources.instance.colorG)
            // SRC_ATOP tints only the arrow's non-transparent pixels with colorA.
            itemView.findViewById<ImageView?>(R.id.arrow)?.setColorFilter(
                UIResources.instance.colorA,
                android.graphics.PorterDuff.Mode.SRC_ATOP
            )
            itemView.findViewById<TextView?>(R.id.header)?.setTextColor(UIResources.instance.colorG)
            itemView.findViewById<TextView?>(R.id.updated)?.setTextColor(UIResources.instance.colorA)
        }

        /**
         * Resetting the flag means a later bindNoRecords builds a new banner instead of returning
         * early.
         */
        fun clean() {
            bindedNoRecords = false
            uiDisposable?.dispose()
            bannerAdsViewWrapper?.destroy()
            itemView.findViewById<LinearLayout?>(R.id.bannerContainer)?.removeAllViews()
        }
    }
}
