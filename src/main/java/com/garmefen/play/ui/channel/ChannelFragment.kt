/*
 * Shows one channel: a header with its logo, gradient and station name, a premium card, a follow
 * toggle and a short list of its streams. onViewCreated sets up the toolbar, two event-bus
 * subscriptions and the app bar listener, then calls loadChannel, which subscribes to an
 * observable of the channel and asks ChannelsManager to refresh it from the server. Each emission
 * stores the channel in `channel` and calls renderUI, which rebuilds the list and the premium and
 * follow views. The loading indicators depend on `channel` and `isLoadingFromServer`, and
 * onDestroyView disposes the three held subscriptions.
 */
package com.garmefen.play.ui.channel

import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenChannelStreamsEvent
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.SubscribeDialogEvent
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.isDownloadable
import com.garmefen.play.ui.main.ShareableContentFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.RealmList
import kotlinx.android.synthetic.main.channel.*

class ChannelFragment : ShareableContentFragment(), AppBarLayout.OnOffsetChangedListener {

    //region state
    var channel: Channel? = null
    // Set only by initChannelDisposable and cleared in onDestroyView; while it is non-null, later
    // calls to initChannelDisposable do nothing, so the refresh callback cannot add a second
    // subscription.
    var channelDisposable: Disposable? = null
    var uiSubscription: Disposable? = null
    var themeSubscription: Disposable? = null
    // True from the start of the server refresh until its callback runs on the UI thread; once a
    // channel is present it shows the thin horizontal bar instead of the central spinner.
    var isLoadingFromServer: Boolean = false
    //endregion

    //region static
    companion object {
        /**
         * The id is stored under the "id" argument key, which loadChannel reads back; arguments
         * are kept when the system recreates the fragment.
         */
        fun newInstance(id: String): ChannelFragment {
            val fragment = ChannelFragment()
            val bundle   = Bundle()

            bundle.putString("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }
    //endregion

    //region lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.channel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        // Blank until renderUI sets the channel name.
        toolbar.title = ""
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        uiSubscription = UIEventBus.instance.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On PremiumSubscription the stream rows are redrawn and the premium card and
                // follow toggle are recomputed; the also block is a plain call, so it runs even
                // when there is no adapter yet.
                when (it) {
                    is ChangeTheme -> applyTheme()
                    is PremiumSubscription -> streamList?.adapter?.notifyDataSetChanged()
                    .also {
                            updatePremiumAndFavoriteVisibility()
                        }
                }
            }, {
                // In RxJava an error ends the subscription, so bus events after a failure are no
                // longer handled here.
                Log.e(TAG, "Could not handle events on bus event", it)
            })

        // ChangeTheme also reaches applyTheme through this second subscription; onDestroyView
        // disposes both.
        themeSubscription = UIEventBus.instance.observeEvents(ChangeTheme::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                applyTheme()
            }
        // Applied once at once, before any channel exists, so the channel-dependent steps in
        // applyTheme are skipped on this first call.
        applyTheme()

        // Lets onOffsetChanged fade the header views as the app bar collapses.
        appBar.addOnOffsetChangedListener(this)
        streamList.layoutManager = LinearLayoutManager(context)
        // Added once here because renderUI replaces only the adapter; adding it on each render
        // would stack decorations.
        streamList.addItemDecoration(StreamsItemDecoration())

        // Runs after the list is configured because renderUI, reached from the channel
        // subscription, sets the adapter on streamList.
        loadChannel()

        premium_cardView.setOnClickListener { UIEventBus.instance.post(SubscribeDialogEvent()) }

        updateStatusBarMargin()
        setupFavoriteSection()

        Log.d(TAG, "/onViewCreated")
    }

    // The click handler flips the icon (animated) to the opposite of the stored favorite flag.
    // When following, it starts a download of the first stream if it is downloadable, then stores
    // the flipped flag. The model is read before setFavoriteStatus, so every check sees the old
    // value. Example: favorite=false gives a checked icon, a possible download, and
    // setFavoriteStatus(id, true).
    private fun setupFavoriteSection() {
        favoriteSection.setOnClickListener {
            setupFavoriteIcon(!(channel!!.favorite), true)
            StatisticsManager.instance.trackChannelFavoriteAction(channel!!)

            if (!channel!!.favorite) {
                if (channel!!.streams!!.isNotEmpty()) {
                    val firstStream = channel!!.streams!!.first()
                    if (firstStream != null && channel!!.streams!!.first()!!.isDownloadable()) {
                        DownloadManager.instance.startDownload(firstStream)
                    }
                }
            }

            ChannelsManager.instance.setFavoriteStatus(channel!!.id!!, !channel!!.favorite)
        }

        // Labels the section shows for its checked and unchecked states.
        favoriteSection.enabledStringResId = R.string.an_following
        favoriteSection.disabledStringResId = R.string.an_follow
    }

    override fun applyTheme() {
        super.applyTheme()

        // Tints the central spinner with the theme's accent colour.
        loadingView.indeterminateDrawable.setColorFilter(UIResources.instance.colorA, PorterDuff.Mode.MULTIPLY)

        val actionBar = (activity as AppCompatActivity).supportActionBar

        val upArrow = resources.getDrawable(R.drawable.ic_back).apply {
            setColorFilter(UIResources.instance.colorT, PorterDuff.Mode.SRC_ATOP)
        }
        actionBar?.setHomeAsUpIndicator(upArrow)

        toolbar.setTitleTextColor(UIResources.instance.colorT)
        collapsingToolbar.setExpandedTitleColor(UIResources.instance.colorT)
        collapsingToolbar.setCollapsedTitleTextColor(UIResources.instance.colorT)
        view?.setBackgroundColor(UIResources.instance.colorB1)

        channelSubtitle.setTextColor(UIResources.instance.colorT)
        favoriteSection?.applyTheme()

        // Rebuilds the gradient only when a channel is loaded, a first colour is set and the end
        // colour differs from the current background, so after a theme change the header fades
        // into the new background colour.
        if ((channel != null) && (gradient_view.color1 != 0) && (gradient_view.color2 != UIResources.instance.colorB1)) {
            gradient_view.setGradientColors(gradient_view.color1, UIResources.instance.colorB1)
        }

        // Restores the follow state without animation after the section is re-themed.
        channel?.let{ setupFavoriteIcon(it.favorite, false) }
        loadLogoAndGradient()
    }

    private fun updateStatusBarMargin() {
        val params = appBar.layoutParams as ViewGroup.MarginLayoutParams
        // Pushes the app bar down by the status bar height.
        params.topMargin = Utils.getStatusBarHeight(activity)
        appBar.layoutParams = params
        appBar.invalidate()
    }

    private fun setupFavoriteIcon(favorite: Boolean, withAnimation: Boolean) {
        favoriteSection.setIsChecked(favorite, withAnimation)
    }

    override fun onDestroyView() {
        // Every subscription is disposed and nulled before the views go, so no callback touches
        // destroyed views and a new view can subscribe again through the null checks.
        channelDisposable?.dispose()
        channelDisposable = null

        uiSubscription?.dispose()
        uiSubscription = null
        themeSubscription?.dispose()
        themeSubscription = null
        super.onDestroyView()
    }

    //endregion

    //region operations

    private fun loadChannel() {
        Profiler.instance.start("ChannelFragment:loadChannel")

        // With no channel yet this shows the central spinner.
        updateLoadingVisibility()

        Log.d(TAG, "channelId=${arguments?.getString("id")}")
        // Without an id nothing is loaded and the spinner stays visible.
        arguments?.getString("id")?.also {
            // Subscribes before the refresh starts, so data already available can render while the
            // server call runs.
            initChannelDisposable(it)

            isLoadingFromServer = true
            updateLoadingVisibility()

            ChannelsManager.instance.refreshChannelOnUIThread(it, realm!!) {

                // The refresh callback may run off the main thread. The loading flag and views are
                // only touched on the UI thread, and the call is skipped once the fragment has no
                // activity or no view.
                activity?.runOnUiThread {
                    // The view may be gone by the time the refresh finishes.
                    if (view == null) return@runOnUiThread
                    isLoadingFromServer = false
                    updateLoadingVisibility()
                    // Does nothing if the first subscription exists; it subscribes only if the
                    // earlier attempt left channelDisposable null.
                    initChannelDisposable(it)
                }
            }
        }

        Profiler.instance.end("ChannelFragment:loadChannel")
    }

    private fun initChannelDisposable(channelId: String) {
        if (channelDisposable == null) {
            // If getChannelObservable returns null, channelDisposable stays null and the next call
            // tries again.
            channelDisposable = getChannelObservable(channelId)?.subscribe({ channel ->
                this@ChannelFragment.channel = channel
                // Runs on every emission, so each update rebuilds the whole list.
                renderUI()

                // Drop local copies of the streams when the station disallows downloads
                channel?.let {
                    // For stations with downloads disabled, each finished download is deleted and
                    // each running download is stopped before its file is deleted; other streams
                    // are left alone.
                    if (it.station?.downloadsDisabled == true) {
                        this@ChannelFragment.channel?.streams?.forEach {stream ->
                            if (DownloadManager.instance.isStreamDownloaded(stream)) {
                                DownloadManager.instance.deleteStreamFile(stream)
                            }
                            else if (DownloadManager.instance.isStreamDownloading(stream)) {
                                DownloadManager.instance.stopDownload(stream)
                                DownloadManager.instance.deleteStreamFile(stream)
                            }
                        }
                    }
                }
            }, { ex ->
                Log.e(TAG, "loadChannel", ex)
            })
        }
    }

    private fun renderUI() {
        Log.d(TAG, "renderUI streams=${channel!!.streams!!.size})")

        loadLogoAndGradient()
        channelSubtitle.text = channel?.station?.name
        toolbar.title = channel?.name

        if (resources.getBoolean(R.bool.cfg_zeno_app)) {
            val nexaFont = ResourcesCompat.getFont(context!!, R.font.nexa_family_bold)
            collapsingToolbar.setCollapsedTitleTypeface(nexaFont)
            collapsingToolbar.setExpandedTitleTypeface(nexaFont)
        }

        // The list starts with one header, so its size minus one is the number of stream rows
        // added below.
        val list: MutableList<Any> = mutableListOf(HeaderWrapper(StringsManager.instance.getString(R.string.an_podcasts)))

        var streams: RealmList<Stream> = channel!!.streams!!
        // At most five streams are shown here.
        list.addAll(streams.take(5).map { stream -> StreamWrapper(stream) })

        // Example: with 8 streams the list holds the header plus 5 rows; 5 < 8, so a see-all
        // action carrying an OpenChannelStreamsEvent for this channel is appended. With 3 streams,
        // 3 < 3 is false and none is added.
        if ((list.size - 1) < streams.size) {
            val title = StringsManager.instance.getString(R.string.an_see_all_podcasts)
            val uiEvent: UIEvent = OpenChannelStreamsEvent(channel!!.id!!)
            list.addAll(listOf(ActionWrapper(title, uiEvent)))
        }

        // A new adapter is created on each render, tagged with the channel screen.
        streamList.adapter = StreamsAdapter(list, Event.ScreenEnum.CHANNEL)

        updatePremiumAndFavoriteVisibility()

        updateLoadingVisibility()
    }

    private fun updateLoadingVisibility() {
        // With no channel the logo is INVISIBLE, so it keeps its space while the spinner shows.
        if (channel == null) {
            loadingView?.visibility = View.VISIBLE
            channelLogo?.visibility = View.INVISIBLE
            horizontal_loadingView?.visibility = View.GONE
        } else {
            // The horizontal bar shows only while the server refresh is pending.
            if (isLoadingFromServer == true) {
                horizontal_loadingView?.visibility = View.VISIBLE
            } else {
                horizontal_loadingView?.visibility = View.GONE
            }

            loadingView?.visibility = View.GONE
            channelLogo?.visibility = View.VISIBLE
        }
    }

    private fun updatePremiumAndFavoriteVisibility() {
        // ProfileManager decides from the channel's premiumContent whether to show the subscribe
        // card and its description.
        if (ProfileManager.instance.showPremiumLabel(channel?.premiumContent!!)) {
            premium_textView.text = StringsManager.instance.getString(R.string.an_channel_subscribe)
            premium_cardView.visibility = View.VISIBLE
            premiumDescription_textView.visibility = View.VISIBLE
            premiumDescription_textView.text = StringsManager.instance.getString(R.string.an_channel_subscribe_description)
        }
        else {
            premium_cardView.visibility = View.GONE
            premiumDescription_textView.visibility = View.GONE
        }

        // The follow section is shown once a channel has rendered, with its state set without
        // animation.
        favoriteSection.visibility = View.VISIBLE
        setupFavoriteIcon(channel!!.favorite, false)
    }

    private fun loadLogoAndGradient() {
        // With no logo nothing changes, so any earlier logo and gradient stay in place.
        if (channel?.logo != null) {
            Utils.setLogoBackground(context, channel?.logo, empty_imageView, gradient_view)

            channelLogo.setImageUrl(channel?.logo)
        }
    }
    //endregion

    //region AppBarLayout.OnOffsetChangedListener

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

        val totalScrollRange = appBarLayout!!.totalScrollRange
        // Fraction collapsed, from 0 when expanded to 1 when fully collapsed.
        val percentage = Math.abs(verticalOffset).toFloat() / totalScrollRange

        // Squaring makes the fade slow at first. Example: range 400, offset -200 gives 0.5, so
        // alpha is 1 - 0.25 = 0.75.
        channelSubtitle.alpha = 1.0f - (percentage * percentage)
        channelLogo.alpha = 1.0f - (percentage * percentage)
        premiumDescription_textView.alpha = 1.0f - (percentage * percentage)
        stationControls.alpha = 1.0f - (percentage * percentage)
    }

    //endregion

    override fun onShareClicked() {
        // Sharing is ignored until a channel has loaded.
        channel?.also {
            StatisticsManager.instance.trackShareChannel(it)
            UIEventBus.instance.post(ShareEvent(it))
        }
    }
}
