/*
 * Shows one station's page. The arguments give the station id and whether the page sits in an
 * audio or video tab. The station arrives through getStationObservable, and each emission replaces
 * the station, picks the live stream that fits the tab, and rebuilds the channel list, controls
 * and logo pager. A UI event bus drives theme and premium refreshes, and the player's stream
 * events switch the play button among loading, playing and idle looks for the chosen stream only.
 * The three Rx subscriptions are made at most once per view and disposed in onDestroyView, and
 * applyTheme runs before loadStation, so theming must cope with a null station.
 */
package com.garmefen.play.ui.station

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.garmefen.play.Common
import com.garmefen.play.GlideApp
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.CTLEvent
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.channel.ChannelsAdapter
import com.garmefen.play.ui.channel.PlayAnimationView
import com.garmefen.play.ui.main.ShareableContentFragment
import com.garmefen.play.ui.views.VerticalLinearGradientView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.realm.RealmList
import io.realm.RealmObject

/**
 * Listens to the app bar so that collapsing the header fades the logo, controls and description
 * and, with posters on, recolors the back arrow and share icon.
 */
class BaseStationFragmentPage : ShareableContentFragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Latest station emitted by the station observable; it is null until the first emission, so
     * code that can run earlier reads it with safe calls.
     */
    var station: Station? = null
    /**
     * Back-arrow drawable installed as the home indicator; applyTheme and onOffsetChanged change
     * its color filter in place, so this same instance must stay the indicator.
     */
    private var backArrow: Drawable? = null

    var stationId: String? = null
    /**
     * Id of the live stream picked for this tab; player events for any other stream id are
     * filtered out.
     */
    var currentStreamId: String? = null
    /**
     * Both flags come from the arguments. With hasTab true, isAudioTab true keeps audio channels
     * and false keeps video channels. A null value matches neither == true nor == false, so
     * branches guarded that way are skipped.
     */
    var hasTab: Boolean? = null
    var isAudioTab: Boolean? = null

    /**
     * Station, UI-bus and player subscriptions; each is checked for null before subscribing and
     * reset to null in onDestroyView, so a recreated view subscribes again exactly once.
     */
    var subscription: Disposable? = null
    var uiSubscription:Disposable? = null
    var playerSubscription: Disposable? = null

    /**
     * Set from the flag in Common; when true the page loads a poster behind the header and keeps
     * title and icons white over it.
     */
    private var showPoster = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    /**
     * Layout inflated by onCreateView without attaching it to the container.
     */
    open val layoutResId: Int
        get() = R.layout.station_page

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The id is required; a missing argument throws here before any subscription is made.
        stationId = arguments?.getString("id")!!
        hasTab = arguments?.getBoolean(KEY_HAS_TAB)
        isAudioTab = arguments?.getBoolean(KEY_IS_AUDIO_TAB)
        showPoster = Common.getInstance().isZenoRadioApp

        // Only a page without tabs takes over the activity's action bar; tabbed pages leave the
        // toolbar to the host.
        if (hasTab == false) {
            (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        }

        // Loaded before applyTheme, which installs and tints this drawable as the home indicator.
        backArrow = getResources().getDrawable(R.drawable.ic_back)

        Profiler.getInstance().start("BaseStationFragmentPage:onViewCreated")

        // Theme management
        if (uiSubscription == null) {
            // ChangeTheme re-runs applyTheme and PremiumSubscription refreshes the channel rows;
            // other events are ignored. Both handlers touch views, so events are observed on the
            // main thread.
            uiSubscription = UIEventBus.getInstance()
                    .observe()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe{
                        event -> when(event) {
                            is ChangeTheme -> applyTheme()
                            is PremiumSubscription -> this.onPremiumSupscriptionUpdated()
                        }
                    }
        }
        // Runs before loadStation, so station is still null here; the station-dependent parts are
        // filled in by the later renderUi pass.
        applyTheme()
        loadStation()

        val appBar = requireView().findViewById<AppBarLayout>(R.id.appBar)
        appBar.addOnOffsetChangedListener(this)

        val text = requireView().findViewById<TextView>(R.id.play_textView)
        text.setText(StringsManager.getInstance().getString(R.string.an_play))

        // Both the icon and the manager get the negation of the current favorite flag, so the icon
        // shows the new state at once; the flag on station itself is not changed here.
        requireView().findViewById<View>(R.id.favorite_layout).setOnClickListener {
            setupFavoriteIcon(!(station!!.favorite))
            StatisticsManager.getInstance().trackStationFavoriteAction(station!!)
            StationsManager.getInstance().setFavoriteStatus(station!!.id!!, !(station!!.favorite))
        }

        // Looks up the live stream for this tab at click time. With none, the button hides itself;
        // otherwise the press is tracked and the player is asked to play that stream.
        requireView().findViewById<View>(R.id.playLive).setOnClickListener {
            val currentLiveStream = getCurrentLiveStream()
            if (currentLiveStream == null) {
                requireView().findViewById<View>(R.id.playLive)?.visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.playLive)?.visibility = View.VISIBLE
                StatisticsManager.getInstance().trackStreamPress(currentLiveStream, Event.ScreenEnum.STATION)
                PlayerManager.getInstance().onStreamSelected(currentLiveStream)
            }
        }

        if (playerSubscription == null) {
            // The filter reads currentStreamId at each event, so after a new station emission only
            // events for the newly picked stream reach the UI.
            playerSubscription = PlayerManager.getInstance().subscribeToStreamEvents().filter { streamEvent ->
                (streamEvent.stream != null) &&
                        (streamEvent.stream!!.id == currentStreamId)
            }.observeOn(AndroidSchedulers.mainThread())
                    .subscribe{ streamEvent ->
                        when(streamEvent.state) {
                            // STARTED shows the animation and the playing label, PREPARING shows
                            // the spinner and keeps the current label, and every other state
                            // restores the play icon and play label.
                            StreamEvent.State.STARTED -> {
                                requireView().findViewById<View>(R.id.playLoad).visibility = View.GONE
                                requireView().findViewById<View>(R.id.playIcon).visibility = View.GONE
                                requireView().findViewById<View>(R.id.playAnimation).visibility = View.VISIBLE
                                requireView().findViewById<View>(R.id.playAnimation).let { playAnimationView ->
                                    (playAnimationView as PlayAnimationView).start()
                                }
                                requireView().findViewById<TextView>(R.id.play_textView).text = StringsManager.getInstance().getString(R.string.an_playing)
                            }
                            StreamEvent.State.PREPARING -> {
                                requireView().findViewById<View>(R.id.playLoad).visibility = View.VISIBLE
                                requireView().findViewById<View>(R.id.playIcon).visibility = View.GONE
                                requireView().findViewById<View>(R.id.playAnimation).visibility = View.GONE
                                requireView().findViewById<View>(R.id.playAnimation).let { playAnimationView ->
                                    (playAnimationView as PlayAnimationView).stop()
                                }
                            }
                            else -> {
                                requireView().findViewById<View>(R.id.playLoad).visibility = View.GONE
                                requireView().findViewById<View>(R.id.playIcon).visibility = View.VISIBLE
                                requireView().findViewById<View>(R.id.playAnimation).visibility = View.GONE
                                requireView().findViewById<View>(R.id.playAnimation).let { playAnimationView ->
                                    (playAnimationView as PlayAnimationView).stop()
                                }
                                requireView().findViewById<TextView>(R.id.play_textView).text = StringsManager.getInstance().getString(R.string.an_play)
                            }
                        }
                    }
        }
        Profiler.getInstance().end("BaseStationFragmentPage:onViewCreated")
    }

    /**
     * Runs on every station emission. It sets the toolbar title, shows the live button container
     * only when some live stream fits the tab, and applies the font flag, poster, premium label
     * and favorite icon. It then replaces the channel adapter with a freshly filtered list and
     * redraws the controls.
     */
    open fun renderUi() {
        Profiler.getInstance().start("BaseStationFragmentPage:renderUi")

        requireView().findViewById<Toolbar>(R.id.toolbar).title = station?.name

        station?.let { station ->
            if (station.liveStreams == null || station.liveStreams!!.isEmpty()) {
                requireView().findViewById<FrameLayout>(R.id.playLiveContainer).visibility = View.GONE
            } else {
                // A stream matches when its video check is the opposite of isAudioTab. For
                // example, isAudioTab true and an audio stream give !false == true, so the
                // container shows. With isAudioTab null no stream matches and the container stays
                // hidden.
                if (station.liveStreams!!.find { stream ->
                            (stream != null) &&
                                    (isAudioTab == !Utils.isVideoType(stream.type)) }
                        != null) {
                    requireView().findViewById<FrameLayout>(R.id.playLiveContainer).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.playLiveContainer).visibility = View.GONE
                }
            }
        }

        if (resources.getBoolean(R.bool.cfg_zeno_app)) {
            val font = ResourcesCompat.getFont(context!!, R.font.nexa_family_bold)
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).apply {
                collapsedTitleTypeface = font
                expandedTitleTypeface = font
            }
        }

        Log.d(TAG, "loadLogo " + station?.logoImageUrl)

        loadPosterLogo()

        // renderUi needs a station with a channel list; a null list throws here.
        Log.d(TAG, "channels=" + station?.channels!!.size)
        applyFreeLogic()
        setupFavoriteIcon(station!!.favorite)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@BaseStationFragmentPage.context)
            // A new adapter is built on each call, so the rows always follow the latest station
            // and tab filter.
            adapter = ChannelsAdapter(filterChannels(station?.channels!!))
        }

        renderControls()

        Profiler.getInstance().end("BaseStationFragmentPage:renderUi")
    }

    /**
     * With posters on, loads the station poster center-cropped with a cross-fade and shows the
     * semi-transparent overlay; otherwise nothing changes.
     */
    private fun loadPosterLogo() {
        if (showPoster) {
            val factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
            GlideApp.with(requireView().findViewById<ImageView>(R.id.stationPoster_imageView))
                    .load(station?.posterImageUrl)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(requireView().findViewById<ImageView>(R.id.stationPoster_imageView))

            requireView().findViewById<ImageView>(R.id.semiTransparent_imageView).visibility = View.VISIBLE
        }
    }

    /**
     * Returns a new list and leaves the input untouched. Without tabs every channel is kept. With
     * tabs, isAudioTab true keeps audio-content channels, and any other value, null included,
     * keeps video-content channels. A channel with both content types passes either filter.
     */
    private fun filterChannels(channels: RealmList<Channel>): RealmList<Channel> {
        val filteredChannels = RealmList<Channel>()
        if (hasTab == true) {
            for (channel in channels) {
                if (isAudioTab == true) {
                    if (channel.hasAudioContentType()) {
                        filteredChannels.add(channel)
                    }
                } else {
                    if (channel.hasVideoContentType()) {
                        filteredChannels.add(channel)
                    }
                }
            }
        } else {
            filteredChannels.addAll(channels)
        }
        return filteredChannels
    }

    /**
     * The CTL button appears only on audio tabs on non-tablet devices when the station has a phone
     * number; otherwise it is hidden and its click listener cleared.
     */
    private fun renderControls() {
        if (isCtlAvailable() && isAudioTab == true) {
            requireView().findViewById<View>(R.id.ctl_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.ctl_layout).setOnClickListener{
                // Track CTL event
                StatisticsManager.getInstance().trackCTLPress(station?.id!!, station?.name!!,
                        Event.ScreenEnum.STATION, station?.phone!!)
                UIEventBus.getInstance().post(CTLEvent(station?.id, station?.phone))
                if (!station?.liveStreams.isNullOrEmpty()) {
                    // Only the first live stream gets its playing time updated, whatever the tab.
                    StreamsManager.getInstance().updateStreamPlayingTime(station?.liveStreams?.first()?.id)
                }
            }
        } else {
            requireView().findViewById<View>(R.id.ctl_layout).visibility = View.GONE
            requireView().findViewById<View>(R.id.ctl_layout).setOnClickListener(null)
        }

        if (Common.getInstance().isZenoRadioApp) {
            requireView().findViewById<TextView>(R.id.favorite_textView).run {
                visibility = View.VISIBLE
            }
            requireView().findViewById<View>(R.id.favorite_layout).run {
                // A width of 0 makes the width a match constraint, so the percent applies: the
                // follow button takes 38% of its parent's width, leaving room for the now visible
                // label.
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.width = 0
                params.matchConstraintPercentWidth = 0.38f
                layoutParams = params
            }
        }
    }

    /**
     * offset is the collapsed fraction, from 0 fully open to 1 fully collapsed. Example:
     * totalScrollRange 400 and verticalOffset -300 give 0.75. The header parts then get alpha
     * 0.25, the play and follow buttons stop taking clicks because 0.75 > 0.5, and with posters on
     * the icons stay white because 0.75 is not above 0.8.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val totalScrollRange = appBarLayout!!.totalScrollRange
        val divider = totalScrollRange.toFloat()
        val offset = Math.abs(verticalOffset).toFloat() / divider
        requireView().findViewById<View>(R.id.logo_layout).alpha = 1 - offset
        requireView().findViewById<View>(R.id.stationControls).alpha = 1 - offset
        requireView().findViewById<View>(R.id.description).alpha = 1 - offset
        // Alpha alone does not stop touches, so the faded buttons have clicks turned off past half
        // collapse and turned back on below it.
        if (offset > 0.5) {
            requireView().findViewById<View>(R.id.playLive).isClickable = false
            requireView().findViewById<View>(R.id.favorite_layout).isClickable = false
        } else {
            requireView().findViewById<View>(R.id.playLive).isClickable = true
            requireView().findViewById<View>(R.id.favorite_layout).isClickable = true
        }
        if (showPoster) {
            val shareItem = menu?.findItem(R.id.action_share)
            // Above 0.8 the back arrow and share icon take the theme text color; at or below it
            // they are white, matching the white expanded title that applyTheme sets over the
            // poster.
            if (offset > 0.8) {
                backArrow?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
                shareItem?.icon?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
            } else {
                backArrow?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                shareItem?.icon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Runs once at view creation and again on every ChangeTheme event. It clears the root,
     * controls and app bar backgrounds, gives the toolbar title and back arrow the theme colors,
     * and tints the play button and premium icon. With posters on, the expanded title stays white
     * and the collapsed title is white only in the dark theme.
     */
    override fun applyTheme() {
        if (hasTab == false) {
            (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
            (activity as AppCompatActivity).supportActionBar?.run {
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(backArrow)
            }
        }
        // Color 0 is fully transparent.
        view?.setBackgroundColor(0)
        backArrow?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        if (showPoster) {
            if (UIResources.getInstance().isThemeDark) {
                requireView().findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setCollapsedTitleTextColor(Color.WHITE)
            } else {
                requireView().findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(UIResources.getInstance().colorT)
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setCollapsedTitleTextColor(UIResources.getInstance().colorT)
            }
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setExpandedTitleColor(Color.WHITE)
        } else {
            requireView().findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(UIResources.getInstance().colorT)
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setExpandedTitleColor(UIResources.getInstance().colorT)
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setCollapsedTitleTextColor(UIResources.getInstance().colorT)
        }
        requireView().findViewById<View>(R.id.stationControls).setBackgroundColor(0)
        applyThemeForControls()
        requireView().findViewById<View>(R.id.appBar).setBackgroundColor(0)
        requireView().findViewById<View>(R.id.playLive).run {
            background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
        }
        requireView().findViewById<ImageView>(R.id.playIcon).setColorFilter(Color.WHITE)
        requireView().findViewById<ProgressBar>(R.id.playLoad).indeterminateDrawable.setColorFilter(-0x1, PorterDuff.Mode.MULTIPLY)
        requireView().findViewById<PlayAnimationView>(R.id.playAnimation).setColor(-0x1)

        // Set color for premium icon
        requireView().findViewById<TextView>(R.id.description).run {
            // The premium label's left compound drawable is tinted only if the layout gives it
            // one.
            if (compoundDrawables[0] != null) {
                compoundDrawables[0].setColorFilter(ContextCompat.getColor(activity!!, R.color.premium_color), PorterDuff.Mode.SRC_ATOP)
            }
        }
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setContentScrimColor(UIResources.getInstance().colorB1)
        // The gradient behind the page is updated only once a station is loaded. It keeps color1
        // and swaps the second color for the current background color when the two differ, and it
        // skips the update while color1 is still 0.
        if (station != null) {
            activity?.findViewById<VerticalLinearGradientView>(R.id.gradient_view)!!.run {
                if (color1 != 0 && color2 != UIResources.getInstance().colorB1) {
                    setGradientColors(color1, UIResources.getInstance().colorB1)
                }
            }
        }
    }

    /**
     * Disposing here and nulling the fields lets the null checks in onViewCreated and loadStation
     * subscribe again for a new view. It also keeps callbacks from reaching requireView after the
     * view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.dispose()
        subscription = null
        uiSubscription?.dispose()
        uiSubscription = null
        playerSubscription?.dispose()
        playerSubscription = null
    }

    /**
     * Returns the first non-null live stream whose kind fits the tab, or null when there are no
     * live streams or none fit; with isAudioTab null nothing fits.
     */
    private fun getCurrentLiveStream(): Stream? {
        var currentLiveStream: Stream? = null
        if (!station?.liveStreams.isNullOrEmpty()) {
            currentLiveStream = station?.liveStreams?.find { stream ->
                (stream != null) && (isAudioTab == !Utils.isVideo(stream)) }
        }
        return currentLiveStream
    }

    /**
     * Both buttons get the same translucent tint, and the favorite icon falls back to the
     * unfollowed look while no station is loaded.
     */
    private fun applyThemeForControls() {
        requireView().findViewById<View>(R.id.favorite_layout).run { background?.setColorFilter(Color.parseColor("#77424242"), PorterDuff.Mode.SRC_IN) }
        requireView().findViewById<View>(R.id.ctl_layout).run { background?.setColorFilter(Color.parseColor("#77424242"), PorterDuff.Mode.SRC_IN) }
        setupFavoriteIcon(station?.favorite ?: false)
    }

    /**
     * Only sets the icon tint, label color and label text; it neither reads nor writes the
     * station.
     */
    private fun setupFavoriteIcon(favorite: Boolean) {
        if (favorite) {
            requireView().findViewById<ImageView>(R.id.favorite_imageView).setColorFilter(UIResources.getInstance().colorA)
            requireView().findViewById<TextView>(R.id.favorite_textView).run {
                setTextColor(UIResources.getInstance().colorA)
                text = StringsManager.getInstance().getString(R.string.an_following)
            }
        } else {
            requireView().findViewById<TextView>(R.id.favorite_textView).text = StringsManager.getInstance().getString(R.string.an_follow)
            requireView().findViewById<ImageView>(R.id.favorite_imageView).setColorFilter(Color.WHITE)
            requireView().findViewById<TextView>(R.id.favorite_textView).setTextColor(Color.WHITE)
        }
    }

    /**
     * True when the station has a non-empty phone number and the device's resources do not mark it
     * as a tablet; a null station counts as having no phone.
     */
    private fun isCtlAvailable(): Boolean {
        return !TextUtils.isEmpty(station?.phone) && !resources.getBoolean(R.bool.isTablet)
    }

    /**
     * Shows the premium label on a premium station only to users without a subscription
     * in a premium package; otherwise the label is hidden.
     */
    private fun applyFreeLogic() {
        if (ProfileManager.getInstance().isSubscribed || !ApplicationsManager.getINSTANCE().isPremiumPackage()) {
            requireView().findViewById<TextView>(R.id.description).run {
                visibility = View.GONE
            }
            return
        }
        // A station that is not premium leaves the label as it was, so its visibility comes from
        // the layout or an earlier pass.
        if (station != null && station?.isPremiumStation ?: false) {
            requireView().findViewById<TextView>(R.id.description).run {
                visibility = View.VISIBLE
                text = StringsManager.getInstance().getString(R.string.an_premium)
            }
        }
    }

    /**
     * Needs a loaded station, which is posted on the UI bus as a RealmObject inside a ShareEvent.
     */
    override fun onShareClicked() {
        StatisticsManager.getInstance().trackShareStation(station!!)
        UIEventBus.getInstance().post(ShareEvent(station as RealmObject))
    }

    /**
     * The logo pager is rebuilt on each station emission. The dots indicator is shown and bound to
     * it only when the flag in Common is set and the stream info is live, so a null info always
     * hides it.
     */
    private fun loadLogo(streamInfo: StreamInfo?) {
        requireView().findViewById<ViewPager>(R.id.station_logo_viewpager)
                .adapter = PlayerLogoPagerAdapter(context!!, station?.logoImageUrl,
                station?.shareLink,
                activity?.findViewById<VerticalLinearGradientView>(R.id.gradient_view)!!, true)

        if (Common.getInstance().isZenoRadioApp && streamInfo != null && streamInfo.live) {
            requireView().findViewById<TabLayout>(R.id.tabsIndicator).visibility = View.VISIBLE
            requireView().findViewById<TabLayout>(R.id.tabsIndicator)
                    .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.station_logo_viewpager), true)
        } else {
            requireView().findViewById<TabLayout>(R.id.tabsIndicator).visibility = View.GONE
        }
    }

    /**
     * Subscribes once per view. Each emitted station replaces the field, sets currentStreamId from
     * the live stream that fits the tab, redraws through renderUi and loads the logo pager; errors
     * are only logged. If getStationObservable returns null, subscription stays null, so a later
     * call tries again.
     */
    private fun loadStation() {
        Profiler.getInstance().start("BaseStationFragmentPage:loadStation")
        if (subscription == null) {
            // stationId was set in onViewCreated before this runs.
            subscription = getStationObservable(stationId!!)?.subscribe(Consumer<Station> {
                station ->
                    this.station = station
                    val liveStream = getCurrentLiveStream()
                    currentStreamId = liveStream?.id
                    renderUi()
                    if (liveStream == null) {
                        loadLogo(null)
                    } else {
                        loadLogo(StreamInfo(liveStream))
                    }
            }, Consumer<Throwable> {
                e ->  Log.e(TAG, "Failed to load station", e)
            })
        }
        Profiler.getInstance().end("BaseStationFragmentPage:loadStation")
    }

    /**
     * Rebinds the existing channel rows so their premium state is redrawn without rebuilding the
     * adapter.
     */
    fun onPremiumSupscriptionUpdated(){
        requireView()?.findViewById<RecyclerView?>(R.id.recyclerView)?.apply {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The options menu shows only for pages not inside tabs; a missing flag counts as no tab.
     */
    override fun displayOptionsMenu(): Boolean {
        return !(arguments!!.getBoolean(KEY_HAS_TAB, false))
    }

    companion object {

        private const val KEY_HAS_TAB = "has_tab"
        private const val KEY_IS_AUDIO_TAB = "is_audio"

        /**
         * Packs the arguments that onViewCreated reads; the id key is a literal, while both flags
         * use the constants above.
         */
        fun newInstance(id: String, hasTab: Boolean, isAudioTab: Boolean): BaseStationFragmentPage {
            val fragment = BaseStationFragmentPage()
            val args = Bundle()
            args.putString("id", id)
            args.putBoolean(KEY_HAS_TAB, hasTab)
            args.putBoolean(KEY_IS_AUDIO_TAB, isAudioTab)
            fragment.arguments = args
            return fragment
        }
    }
}
