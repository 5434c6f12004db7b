/*
 * Drives the expanded and mini player screen for the current stream. After building its views, it
 * keeps them in step with playback by subscribing to PlayerManager's stream-state, progress,
 * track-data, alarm and sleep-timer streams, and to the UI and full-screen buses. Stream events
 * route through showStream, which records the StreamInfo and fills texts, seek bar, logo and panel
 * height, then starts an asynchronous station load that turns on content rating and the broadcast
 * button. The host's panel state feeds onPanelStateChanged, which tracks the opened flag, locks or
 * unlocks scrolling and shows or removes the player banner. onDestroyView releases subscriptions,
 * Realm, the media router callback, handler messages and ad views.
 */
package com.garmefen.play.ui.player

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.facebook.ads.AdView
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.tabs.TabLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.ads.banner.BannerAdsViewWrapper
import com.garmefen.play.api.StatisticsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.HideMiniPlayerEvent
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.SubscribeDialogEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.ProgressEvent
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.TrackDataEvent
import com.garmefen.play.media.broadcast.ConnectionUIListener
import com.garmefen.play.media.broadcast.ZenoBroadcastDialogFragment
import com.garmefen.play.media.broadcast.ZenoBroadcastManager
import com.garmefen.play.model.AdConfig
import com.garmefen.play.model.ContentRatingEvent
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.player.busevents.FullScreenStatusBus
import com.garmefen.play.ui.rating.AppRater
import com.garmefen.play.ui.station.PlayerLogoPagerAdapter
import com.garmefen.play.ui.tutorialzenobroadcast.ZenoBroadcastTutorialDialog
import com.garmefen.play.ui.views.SleepTimerView
import com.garmefen.play.ui.views.VerticalLinearGradientView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.RealmObject

import java.util.Calendar

import kotlin.math.max
import kotlin.math.min

import org.jetbrains.anko.alert

/**
 * Acts as its own seek-bar listener, so the player seeks only when a drag ends
 * (onStopTrackingTouch). It is also a CastStateListener whose callback only logs.
 */
class PlayerFragment : ContentFragment(), SeekBar.OnSeekBarChangeListener, CastStateListener {

    /**
     * Seconds added to or taken from the seek bar progress by the skip buttons. Progress counts
     * seconds here, because the progress handler writes event positions straight into the bar.
     */
    private val SKIP_SECONDS : Long = 15
    /**
     * Stream currently shown. Only showStream assigns it within this class; share, rating, logo,
     * mini-player sizing and banner eligibility read it. It is null until the first stream event
     * that carries a stream.
     */
    var stream: StreamInfo? = null
    /**
     * Last track metadata event. It is cleared on PREPARING, so a rating sent while buffering
     * carries no track text. sendContentRatingEvent reads it as the track metadata.
     */
    internal var trackDataEvent: TrackDataEvent? = null

    /**
     * Handler bound to the looper of the constructing thread, used only for delayed
     * broadcast-button updates. enableBroadcastButton clears all its messages before posting.
     */
    private val handler = Handler()
    /**
     * Kept in a field so the same instance can be posted by onCloseAdClicked and removed again by
     * destroyBannerAd and onDestroyView; a new lambda each time could not be cancelled.
     */
    private val closeAdsDelayedRunnable = Runnable { onCloseAdsDelayElapsed() }

    /**
     * Moves the video, logo and mini-player views as the panel slides. It is created in
     * setupPlayerTransformation and fed offsets by onSlide.
     */
    private var playerTransformerUtil: PlayerTransformerUtil? = null
    private var videoUtil: PlayerViewVideoUtil? = null

    /**
     * Collects the bus and player subscriptions made during view creation. onDestroyView clears it
     * so callbacks stop calling requireView once the view is gone.
     */
    private var subscriptions: CompositeDisposable? = null

    // Subscription for the Station
    private var stationSubscription: Disposable? = null

    // Content rating
    private var bounceValueAnimator: ValueAnimator? = null

    /**
     * True between onPause and onResume. While it is set, the banner reload waits and the
     * broadcast tutorial is skipped.
     */
    private var isPaused = false
    /**
     * Set when the close-ad delay ends during a pause, so onResume shows the banner once and then
     * resets the flag.
     */
    private var shouldShowBannerOnResume = false

    // MediaRouter for google CAST
    private var mMediaRouteButton: MediaRouteButton? = null
    /**
     * Router and selector are kept so onDestroyView can remove the discovery callback registered
     * in setupCast.
     */
    private var mMediaRouter: MediaRouter? = null
    private var mMediaRouteSelector: MediaRouteSelector? = null
    private var mMediaRouterCallback: MediaRouter.Callback? = null
    /**
     * Device from the last selected route's extras; reset to null when that route is unselected.
     */
    private var mSelectedDevice: CastDevice? = null

    /**
     * Running count of discovered cast routes, raised and lowered by MyMediaRouterCallback as
     * routes appear and disappear.
     */
    private var mRouteCount: Int = 0

    // Zeno broadcast
    private var zenoBroadcastTutorialDialog: ZenoBroadcastTutorialDialog? = null

    /**
     * Current player-placement banner. It is destroyed and replaced on each successful
     * showBannerAd pass and destroyed again in onDestroyView.
     */
    private var bannerAdsViewWrapper: BannerAdsViewWrapper? = null

    // Implicit panel state
    private var opened = false

    // closed ads handling
    companion object {
        /**
         * Milliseconds the close-ad state lasts after a close click before the banner is rebuilt:
         * 5000 ms, i.e. five seconds.
         */
        private const val HIDE_AD_DURATION: Long = 5000
    }

    // live seeking
    private val LIVE_SEEKING_THRESHOLD = 10

    // seconds of premium content a non-subscribed user may play before being asked to subscribe
    private val DEFAULT_PREMIUM_PLAY_SECONDS: Long = 60
    /**
     * Delay in milliseconds between setting up the broadcast button and checking whether the
     * tutorial should appear.
     */
    private val DEFAULT_TUTORIAL_BROADCAST_MS: Long = 1000

    /**
     * Destroyed on banner teardown and on view destruction whenever it holds a view.
     */
    private var adView: AdView? = null


    /**
     * Inflates the player layout without attaching it; all wiring waits for onViewCreated, where
     * requireView is available.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.player, container, false)
    }

    /**
     * Order matters here. Realm opens first because showStream and streamById query it. The
     * disposable container comes next, because applyClickListeners and registerPlayerListener add
     * to it through safe calls and would drop their subscriptions if it were still null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Per-fragment Realm instance, closed in onDestroyView.
        realm = RealmManager.instance.newRealmInstance()

        view.findViewById<PlayerStreamsListView>(R.id.playerStreamsList)
            .initialize(this)

        subscriptions = CompositeDisposable()

        // UI bus events go to UiEventConsumer bound to this fragment; errors are only logged.
        subscriptions!!.add(UIEventBus.instance.observe()
            .subscribe(UiEventConsumer(this),
                Consumer { throwable -> Log.e(TAG, "Could not handle full screen status subscription...", throwable) }))

        // Full-screen on hides the streams list and locks scrolling; off shows it and unlocks.
        // Both branches scroll to the top first, so locking never freezes the player halfway down.
        subscriptions?.add(FullScreenStatusBus.getInstance().observe().subscribe(object: Consumer<Boolean> {
            override fun accept(fullScreen: Boolean) {
                Log.d(TAG,"setFullScreen="+fullScreen)
                if (fullScreen) {
                    requireView().findViewById<PlayerStreamsListView>(R.id.playerStreamsList).visibility = View.GONE
                    requireView().findViewById<LockableNestedScrollView>(R.id.nestedScrollView).scrollTo(0,0)
                    requireView().findViewById<LockableNestedScrollView>(R.id.nestedScrollView).setScrollingEnabled(false)
                } else {
                    requireView().findViewById<PlayerStreamsListView>(R.id.playerStreamsList).visibility = View.VISIBLE
                    requireView().findViewById<LockableNestedScrollView>(R.id.nestedScrollView).scrollTo(0,0)
                    requireView().findViewById<LockableNestedScrollView>(R.id.nestedScrollView).setScrollingEnabled(true)
                }
            }
        }, Consumer { throwable -> Log.e(TAG, "Could not handle full screen status subscription...", throwable) }))

        // Theming runs before any stream is known, so the trailing logo load inside applyTheme is
        // skipped on this first pass.
        applyTheme()
        applyClickListeners()
        // After this, the first stream event that carries a stream fills the UI through
        // showStream.
        registerPlayerListener()
        setupMiniPlayer()
        setupCast()
        // Created after the other setup calls and primed with offset 0, the collapsed position.
        setupPlayerTransformation()

        // Both skip buttons share the same handler shape: forward clamps at the bar's max,
        // backward clamps at zero.
        val forwardButton = requireView().findViewById<ImageView>(R.id.forward_button)
        setupSkipButton(forwardButton, true)

        val backwardButton = requireView().findViewById<ImageView>(R.id.backward_button)
        setupSkipButton(backwardButton, false)

        // video util
        videoUtil = PlayerViewVideoUtil(this)

        // Scroll changes are only logged.
        requireView().findViewById<LockableNestedScrollView?>(R.id.nestedScrollView)?.let {
            it.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
                Log.d(TAG, "Scroll has changed: scrollY: $scrollY, oldScrollY: $oldScrollY")
            }
        }

        // ads
        requireView().findViewById<LinearLayout>(R.id.ad_info_layout)?.setOnClickListener {
            // Opens the ad-info URL from the strings resources in an external viewer. When no app
            // handles ACTION_VIEW, the exception is caught and only logged.
            try {
                // Read once into a local, because the fragment context becomes null once the
                // fragment is detached.
                val context = context
                if (context != null) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(StringsManager.instance.getString(R.string.an_ad_info_url)))
                    context.startActivity(intent)

                }
            } catch (e: ActivityNotFoundException) {
                Log.d(TAG, "No activity found to handle Intent.ACTION_VIEW")
            }
        }
    }

    /**
     * Stops playback, with the flag true, only when the current stream is video, so audio keeps
     * playing after the fragment goes. It then releases the video and transformation helpers.
     */
    fun clean() {
        if ( Utils.isVideo(PlayerManager.instance.currentStream) ) {
            PlayerManager.instance.stop(true)
        }
        videoUtil?.clean()
        playerTransformerUtil?.clean()
    }

    /**
     * Runs clean after the superclass has finished its own destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        clean()
    }

    /**
     * Hands the root plus the video frame, collapse button, mini play button, logo container and
     * mini player to the transformer, which moves them as the panel slides.
     */
    private fun setupPlayerTransformation() {
            playerTransformerUtil = PlayerTransformerUtil(
                requireView(),
                requireView().findViewById(R.id.video_frame),
                requireView().findViewById(R.id.collapse),
                requireView().findViewById(R.id.miniPlay),
                requireView().findViewById(R.id.logo_container),
                requireView().findViewById(R.id.miniPlayer)
            )
            playerTransformerUtil?.onSlide(0f)
    }


    /**
     * Close-ad click. It tears the banner down, swaps the close overlay for the remove-ads card,
     * and posts onCloseAdsDelayElapsed on the overlay's queue after HIDE_AD_DURATION.
     * destroyBannerAd can cancel that post through the same runnable.
     */
    private fun onCloseAdClicked() {
        destroyBannerAd()
        val frameLayout = requireView().findViewById<FrameLayout?>(R.id.closeAd_layout)
        frameLayout?.visibility = View.GONE

        val removeAdButton = requireView().findViewById<CardView?>(R.id.removeAd_button)
        removeAdButton?.visibility = View.VISIBLE


        frameLayout?.postDelayed(closeAdsDelayedRunnable, HIDE_AD_DURATION)

    }

    /**
     * The remove-ads card only posts a SubscribeDialogEvent; whichever listener observes the UI
     * bus shows the prompt.
     */
    private fun onRemoveAdsClicked() {

        val event = SubscribeDialogEvent()

        UIEventBus.instance.post(event)
    }

    /**
     * After the five-second wait, hides both ad controls and rebuilds the banner, or defers the
     * rebuild to onResume if the fragment is paused at that moment.
     */
    private fun onCloseAdsDelayElapsed() {
        val frameLayout = requireView().findViewById<FrameLayout?>(R.id.closeAd_layout)
        frameLayout?.visibility = View.GONE

        val removeAdButton = requireView().findViewById<CardView?>(R.id.removeAd_button)
        removeAdButton?.visibility = View.GONE

        if (isPaused) {
            shouldShowBannerOnResume = true
        } else {
            showBannerAd()
        }
    }


    override fun onResume() {
        super.onResume()
        // The pause flag is cleared before the deferred banner is consumed, so the resumed state
        // is already in place when showBannerAd runs.
        isPaused = false
        if (shouldShowBannerOnResume) {
            shouldShowBannerOnResume = false
            showBannerAd()
        }
    }

    override fun onPause() {
        super.onPause()
        // Marks the pause so delayed ad work and the tutorial wait or skip.
        isPaused = true
    }


    /**
     * Rebuilds the banner only while attached and when AdsManager reports a player banner. The old
     * wrapper is destroyed before the new one is made, and the container is emptied and brought to
     * the front before the new view is added and loaded.
     */
    private fun showBannerAd () {

            // The close overlay is hidden even when the conditions below fail and no banner is
            // created.
            val frameLayout = requireView().findViewById<FrameLayout?>(R.id.closeAd_layout)
            frameLayout?.visibility = View.GONE

            if (isAdded && activity != null && AdsManager.instance.hasBanner(AdConfig.PlacementEnum.PLAYER)) {
                bannerAdsViewWrapper?.destroy()
                // The factory may return null. Every later use goes through safe calls, so in that
                // case the container is simply left empty.
                bannerAdsViewWrapper = AdsManager.instance.createBannerMRecView(activity as Context, AdConfig.PlacementEnum.PLAYER)
                    .apply {
                        this?.setBannerAdCallback(ShowBannerAdCallback())
                    }
                requireView().findViewById<LinearLayout?>(R.id.bannerContainer)?.removeAllViews()

                requireView().findViewById<LinearLayout?>(R.id.bannerContainer)?.addView(bannerAdsViewWrapper?.getBannerView())

                requireView().findViewById<LinearLayout?>(R.id.bannerContainer)?.bringToFront()

                bannerAdsViewWrapper?.loadAd()

            }
    }


    /**
     * Cancels the pending close-ad delay first, so a banner cannot come back after the panel
     * collapses. It then hides both ad controls, destroys the direct ad view and empties the
     * banner container.
     */
    private fun destroyBannerAd() {
        requireView().findViewById<FrameLayout?>(R.id.closeAd_layout)?.removeCallbacks(closeAdsDelayedRunnable)

        val frameLayout = requireView().findViewById<FrameLayout?>(R.id.closeAd_layout)
        frameLayout?.visibility = View.GONE

        val removeAdButton = requireView().findViewById<CardView?>(R.id.removeAd_button)
        removeAdButton?.visibility = View.GONE

        // The Ads loaded directly from the FAN SDK
        adView?.destroy()


        requireView().findViewById<LinearLayout?>(R.id.bannerContainer)?.removeAllViews()

    }

    /**
     * A downward swipe on the mini player stops playback and posts HideMiniPlayerEvent; a tap
     * toggles the activity's sliding panel.
     */
    private fun setupMiniPlayer() {
        requireView().findViewById<ConstraintLayout>(R.id.miniPlayer).setOnTouchListener(
                object : SwipeListener(activity) {
                    override fun onSwipeBottom() {
                        PlayerManager.instance.stop(true)
                        UIEventBus.instance.post(HideMiniPlayerEvent())
                    }
                }
        )

        requireView().findViewById<ConstraintLayout>(R.id.miniPlayer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The panel state is read first. Only COLLAPSED leads to expand; any other state,
                // including null when no panel is found, leads to collapse.
                var mainState: SlidingUpPanelLayout.PanelState? = null
                var slidingUpPanelLayout : SlidingUpPanelLayout?

                activity?.apply {
                    slidingUpPanelLayout = findViewById<SlidingUpPanelLayout?>(R.id.slidingLayout)
                    slidingUpPanelLayout?.apply {
                        mainState = panelState
                    }
                }

                if (mainState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    activity?.apply {
                        findViewById<SlidingUpPanelLayout?>(R.id.slidingLayout)?.apply {
                            panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                        }
                    }
                } else {
                    activity?.apply {
                        findViewById<SlidingUpPanelLayout?>(R.id.slidingLayout)?.apply {
                            panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                        }
                    }
                }
            }
        })
    }

    /**
     * One animator per button is built up front and reused on every tap.
     */
    private fun setupSkipButton(button: View, forward: Boolean) {
        val objectAnimator = createSkipObjectAnimator(button, forward)

        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (forward) {
                    // Example: progress 100, max 110, forward gives min(115, 110) = 110; backward
                    // from progress 10 gives max(-5, 0) = 0. The progress event goes to
                    // PlayerManager before the seek call.
                    PlayerManager.instance.updateProgress(ProgressEvent(stream,
                        min(requireView().findViewById<SeekBar>(R.id.progressBar).progress + SKIP_SECONDS, requireView().findViewById<SeekBar>(R.id.progressBar).max.toLong())))
                    PlayerManager.instance.seekTo(
                        min(requireView().findViewById<SeekBar>(R.id.progressBar).progress + SKIP_SECONDS,requireView().findViewById<SeekBar>(R.id.progressBar).max.toLong()))
                } else {
                    PlayerManager.instance.updateProgress(ProgressEvent(stream,
                        max(requireView().findViewById<SeekBar>(R.id.progressBar).progress - SKIP_SECONDS,0L)))
                    PlayerManager.instance.seekTo(
                        max(requireView().findViewById<SeekBar>(R.id.progressBar).progress - SKIP_SECONDS, 0L))
                }

                // A tap during the wiggle still seeks, but it does not restart the animation.
                if (!objectAnimator.isRunning) {
                    objectAnimator.start()
                }
            }
        })
    }

    /**
     * Rotates the button 45 degrees toward the skip direction and back. One repeat in REVERSE mode
     * gives 200 ms out plus 200 ms back, 400 ms in all.
     */
    private fun createSkipObjectAnimator(v: View, forward: Boolean): ObjectAnimator {
        val angle = if (forward) 45f else -45f
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat(View.ROTATION, angle))
            .apply {
                repeatCount = 1
                interpolator = AccelerateInterpolator()
                repeatMode = ObjectAnimator.REVERSE
                duration = 200
            }
        return objectAnimator
    }

    /**
     * Without Play Services the cast button is only dimmed to half opacity; route discovery is
     * still configured below.
     */
    private fun setupCast() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google Play Services not available. Cast is not possible")
            requireView().findViewById<MediaRouteButton?>(R.id.castBtn)?.alpha = 0.5f
        }

        // Configure Cast device discovery
        mMediaRouter = MediaRouter.getInstance(Common.instance.context)
        // Matches routes for the receiver application id stored in the google_cast_id resource.
        mMediaRouteSelector =  MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(resources.getString(R.string.google_cast_id)))
            .build()
        mMediaRouterCallback = MyMediaRouterCallback()

        mMediaRouteButton = requireView().findViewById<MediaRouteButton?>(R.id.castBtn)
        mMediaRouteButton!!.setRouteSelector(mMediaRouteSelector!!)

        // CALLBACK_FLAG_REQUEST_DISCOVERY keeps active scanning running while the callback is
        // registered. onDestroyView removes it.
        mMediaRouter!!.addCallback(mMediaRouteSelector!!, mMediaRouterCallback!!,
            MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
    }

    /**
     * Besides click handlers, this subscribes to the alarm and sleep-timer streams on the main
     * thread, so it must run after subscriptions exists.
     */
    private fun applyClickListeners() {
        subscriptions?.add(
            PlayerManager.instance.alarmEventsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Any alarm event resets the icon and tints it with colorT. applyTheme tints
                    // it colorA instead when an alarm is active.
                    requireView().findViewById<ImageView>(R.id.alarmBtn).setImageResource(R.drawable.ic_alarm)
                    requireView().findViewById<ImageView>(R.id.alarmBtn).setColorFilter(UIResources.instance.colorT)

                }
        )

        subscriptions?.add(
            PlayerManager.instance.sleepTimerEventsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The view is active while the timer has not finished, and its label shows the
                    // remaining time from the event.
                    requireView().findViewById<SleepTimerView>(R.id.sleepBtn).setActive(!it.isDone)
                    requireView().findViewById<SleepTimerView>(R.id.sleepBtn).setValue(DateUtil.secondsToString(it.remainingMinutes))

                }
        )

        requireView().findViewById<SleepTimerView>(R.id.sleepBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The sleep timer view opens its own dialog.
                requireView().findViewById<SleepTimerView>(R.id.sleepBtn).showDialog()
            }
        })


        // Header and name both open the go-to dialog.
        requireView().findViewById<TextView>(R.id.header).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showGoToDialog()
            }
        })

        requireView().findViewById<TextView>(R.id.name).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showGoToDialog()
            }
        })

        // Alarm, cast, collapse and both play controls use listener objects defined outside this
        // class.
        requireView().findViewById<ImageView>(R.id.alarmBtn).setOnClickListener(AlarmClickListener(this))

        requireView().findViewById<MediaRouteButton>(R.id.castBtn).setOnClickListener(CastClickListener)

        requireView().findViewById<ImageView>(R.id.stopBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                 // The shown position and the bar are reset to zero before stopping, so the UI is
                 // cleared before any state event arrives.
                 requireView().findViewById<TextView>(R.id.streamProgress).text = DateUtil.secondsToString(
                     0
                )
                requireView().findViewById<SeekBar>(R.id.progressBar).progress = 0
                PlayerManager.instance.stop(true)
            }
        })


        requireView().findViewById<ImageView>(R.id.share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Does nothing when no stream is shown. The share event carries the locally stored
                // Stream, looked up by the current id.
                stream?.apply {
                    StatisticsManager.instance.trackShareStream(this, Event.ScreenEnum.PLAYER)
                    UIEventBus.instance.post(ShareEvent(streamById(stream!!.id) as RealmObject))
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.collapse).setOnClickListener(CollapseClickListener)

        requireView().findViewById<ImageView>(R.id.play).setOnClickListener(PlayPauseClickListener)

        requireView().findViewById<ImageView>(R.id.miniPlay).setOnClickListener(PlayPauseAltClickListener)

        // The fragment itself handles bar drags; see onStopTrackingTouch.
        requireView().findViewById<SeekBar>(R.id.progressBar).setOnSeekBarChangeListener(this)

        requireView().findViewById<CardView?>(R.id.removeAd_button)?.setOnClickListener {
            onRemoveAdsClicked()
        }

        // Brought to the front so the close overlay receives taps above the banner container.
        requireView().findViewById<FrameLayout?>(R.id.closeAd_layout)?.bringToFront()
        requireView().findViewById<FrameLayout?>(R.id.closeAd_layout)?.setOnClickListener {
            onCloseAdClicked()
        }
    }

    /**
     * Shows only when the context is an AppCompatActivity and a stream is set. The dialog is
     * styled through a TitleMedium_Regular theme wrapper and built by GoToDialogFunction.
     */
    fun showGoToDialog() {
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.TitleMedium_Regular)
        context?.apply {
              if (this is AppCompatActivity && stream != null) {
                contextThemeWrapper.alert(GoToDialogFunction(this@PlayerFragment)).show()
            }
        }
    }

    /**
     * The station flag decides. When it is on, the like and dislike layouts appear and get
     * listeners. When it is off, they are hidden and their listeners set to null, so handlers from
     * a previous station do not linger.
     */
    private fun setupContentRating(station: Station) {
        if (station.enableContentRating) {
            requireView().findViewById<ConstraintLayout>(R.id.likeLayout).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.dislikeLayout).visibility = View.VISIBLE


            requireView().findViewById<ConstraintLayout>(R.id.likeLayout).setOnClickListener(getContentRatingListener(ContentRatingEvent.ValueEnum.LIKE , requireView().findViewById<ImageView>(R.id.likeButton) , requireView().findViewById<ImageView>(R.id.likeAnim)))
            requireView().findViewById<ConstraintLayout>(R.id.dislikeLayout).setOnClickListener(getContentRatingListener(ContentRatingEvent.ValueEnum.DISLIKE , requireView().findViewById<ImageView>(R.id.dislikeButton) , requireView().findViewById<ImageView>(R.id.dislikeAnim)))
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.likeLayout).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.dislikeLayout).visibility = View.GONE


            requireView().findViewById<ConstraintLayout>(R.id.likeLayout).setOnClickListener (null)
            requireView().findViewById<ConstraintLayout>(R.id.dislikeLayout).setOnClickListener(null)

        }
    }


    // creates a content rating click listener that animates and sends the rating
    private fun getContentRatingListener(value: ContentRatingEvent.ValueEnum, icon: View, iconAnim: View): View.OnClickListener {
        // Each click disables the tapped layout, which blocks repeat ratings. The bounce and pop
        // animations then start, and the rating is sent. PopAnimationListener receives the layout,
        // the icon and its starting offset.
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                v.isEnabled = false
                startContentRatingBounceAnimation(icon)
                startContentRatingPopAnimation(iconAnim, v)
                sendContentRatingEvent(value)
            }
        }
    }


    /**
     * Builds a ContentRatingEvent from the current station and stream ids, the current time and
     * the track text. It posts the event through the statistics service, subscribed on the io
     * scheduler; the result and any error are only logged, on the computation scheduler.
     */
    private fun sendContentRatingEvent(value: ContentRatingEvent.ValueEnum) {
        // Create content rating event
        val trackData  = if ( trackDataEvent != null ) trackDataEvent?.trackData.toString() else null
        val contentRatingEvent = ContentRatingEvent().apply {
            this.value = value
            this.stationId = stream?.stationID
            this.streamId = stream?.id
            this.timestamp = Calendar.getInstance().time
            this.trackMetadata = trackData
        }

        // When the service is null, the safe-call chain ends early and nothing is sent.
        getStatisticsApi().service?.createContentRatingEvent(contentRatingEvent)?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.computation())?.subscribe(object : Action {
            override fun run() {
                Log.d(
                    TAG,
                    "Content rating event sent - value: $value for station: ${stream!!.stationID} stream: ${stream!!.id}"
                )
            }
        } , object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                Log.e(
                    TAG,
                    "Failed to create content rating for station: ${stream!!.stationID} stream: ${stream!!.id}"
                )
            }
        })
    }

    /**
     * Created lazily on the first rating and reused afterwards.
     */
    private var statisticsAPI: ANRetrofit<StatisticsApi>? = null
    private fun getStatisticsApi(): ANRetrofit<StatisticsApi> {
        if (statisticsAPI == null) {
            statisticsAPI = ANRetrofit(
                Common.instance.apiUrl,
                StatisticsApi::class.java
            )
        }
        return statisticsAPI!!
    }

    private fun startContentRatingPopAnimation(iconAnim: View, view : View) {
        // The starting translationY is captured before any change, so the listener can put the
        // icon back after the pop.
        val currentTranslate = iconAnim.translationY

        iconAnim.clearAnimation()

        // Translate the image upwards.
        val translate = ObjectAnimator.ofFloat(iconAnim, "translationY", -500f)
        // The translation lasts 600 ms. The fade below starts after a 300 ms delay and runs 300
        // ms, so both finish together at 600 ms.
        translate.duration = 600
        translate.start()

        // Fade the image from 1 to 0 during the second half of the
        // translation, so the mark becomes transparent on its way up.
        val fadeOut = ObjectAnimator.ofFloat(iconAnim, "alpha", 0f)
        fadeOut.duration = 300
        fadeOut.startDelay = 300
        fadeOut.addListener(
            PopAnimationListener(
                iconAnim,
                currentTranslate,
                view
            )
        )
        fadeOut.start()
    }



    /**
     * Scales the icon from 1 to 1.3 and back, 300 ms each way, through BounceUpdateListener, which
     * receives the original width and height.
     */
    private fun startContentRatingBounceAnimation(icon: View) {
        val originalWidth = icon.getWidth().toFloat()
        val originalHeight = icon.getHeight().toFloat()

        // getWidth() / 2 is integer division, so a width of 25 adds 12.
        icon.setPivotX(icon.getX() + icon.getWidth() / 2)
        // Stored in the field, so each click replaces the previous animator reference.
        this.bounceValueAnimator = ValueAnimator.ofFloat(1f, 1.3f)
        bounceValueAnimator?.duration = 300
        bounceValueAnimator?.repeatMode = ValueAnimator.REVERSE
        bounceValueAnimator?.repeatCount = 1
        bounceValueAnimator?.addUpdateListener(BounceUpdateListener(icon, originalWidth, originalHeight))
        bounceValueAnimator?.start()
    }

    private fun registerPlayerListener() {
        // Stream events arrive on the main thread. The first event carrying a stream fills the UI
        // when none is shown yet; the state then picks the play button look.
        subscriptions?.add(PlayerManager.instance.subscribeToStreamEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Log.d(TAG, "Stream event received is:" + it.state + " for stream: " + it.stream?.id)
                    if (stream == null && it.stream != null) showStream(it.stream!!)

                    // play button manipulation
                    when (it.state) {
                        // Playing: pause icons, spinners hidden, white button tint, and a rate-app
                        // prompt when AppRater decides one is due and the fragment is attached.
                        StreamEvent.State.STARTED -> {
                            requireView().findViewById<ImageView>(R.id.play).setImageResource(R.drawable.zn_player_pause)
                            requireView().findViewById<ProgressBar>(R.id.playLoad).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.play).background.setColorFilter(Color.WHITE , PorterDuff.Mode.SRC_ATOP)
                            requireView().findViewById<ProgressBar>(R.id.miniPlayLoad).visibility = View.GONE

                            // mini player
                            requireView().findViewById<ImageView>(R.id.miniPlay).setImageResource(R.drawable.zn_ic_miniplayer_pause)

                            // Ask for rating
                            if (isAdded && activity != null) AppRater.showRateDialogIfNeeded(activity as Activity)
                        }
                        // Buffering: spinners shown, button tinted colorA, mini play icon cleared,
                        // and the held metadata dropped.
                        StreamEvent.State.PREPARING -> {
                            requireView().findViewById<ProgressBar>(R.id.playLoad).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.play).background.setColorFilter(UIResources.instance.colorA , PorterDuff.Mode.SRC_ATOP)
                            requireView().findViewById<ProgressBar>(R.id.miniPlayLoad).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.miniPlay).setImageResource(0)
                            this.trackDataEvent = null /* hide current metadata */
                            return@subscribe
                        }
                        // NONE with a stream renders it again through showStream, even when it is
                        // already shown, and clears the loaders. NONE without a stream changes
                        // nothing.
                        StreamEvent.State.NONE -> {
                            if (it.stream != null) {
                                showStream(it.stream!!)
                                requireView().findViewById<ProgressBar>(R.id.playLoad).visibility = View.GONE
                                requireView().findViewById<ImageView>(R.id.play).background.setColorFilter(Color.WHITE , PorterDuff.Mode.SRC_ATOP)
                                requireView().findViewById<ProgressBar>(R.id.miniPlayLoad).visibility = View.GONE
                                requireView().findViewById<ImageView>(R.id.miniPlay).setImageResource(0)
                                return@subscribe
                            }
                            else return@subscribe
                        }
                        else -> {
                            // Every other state shows the play icons with the spinners hidden.
                            requireView().findViewById<ImageView>(R.id.play).setImageResource(R.drawable.zn_player_play)
                            requireView().findViewById<ProgressBar>(R.id.playLoad).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.play).background.setColorFilter(Color.WHITE , PorterDuff.Mode.SRC_ATOP)
                            requireView().findViewById<ProgressBar>(R.id.miniPlayLoad).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.miniPlay).setImageResource(R.drawable.zn_ic_miniplayer_play)
                            return@subscribe
                        }
                    }
                })


        subscriptions?.add(
            PlayerManager.instance.progressEventsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().findViewById<SeekBar>(R.id.progressBar).apply {
                        this.isEnabled = it.stream?.let { !it.live } ?: false
                    }
                    requireView().findViewById<TextView>(R.id.streamLength).visibility = View.VISIBLE
                    // Default text is the raw position, kept when the event has no stream.
                    var text = DateUtil.secondsToString(it.position)
                    it.stream?.let { stream ->
                        val progress = it.position.toInt()
                        // For live seekable streams, the first positive position sets both max and
                        // progress, which marks the live edge. Example: a first event at 600 gives
                        // max 600 and progress 600.
                        if (stream.live && stream.isSeekable) {
                            requireView().findViewById<SeekBar>(R.id.progressBar).isEnabled = true
                            if (requireView().findViewById<SeekBar>(R.id.progressBar).max == 0 && progress > 0) {
                                requireView().findViewById<SeekBar>(R.id.progressBar).max = progress
                                requireView().findViewById<SeekBar>(R.id.progressBar).progress = progress
                            }
                            // At the live edge no offset is shown
                            if (requireView().findViewById<SeekBar>(R.id.progressBar).max == requireView().findViewById<SeekBar>(R.id.progressBar).progress
                                && isLiveSeekingProgressInsideThreshold(it)) {
                                // At the edge, with the position within 10 of the bar, no offset
                                // text is shown. Example: max 600, progress 600, position 605
                                // gives |600 - 605| = 5, which is at most 10, so the text is
                                // empty.
                                text = ""
                            } else {
                                // A position more than 10 away is written into the bar; inside
                                // that band the bar keeps its current value. Example: max 600, bar
                                // 560, position 540 gives a distance of 20, so progress becomes
                                // 540 and the text is "-" plus 60 seconds formatted.
                                if (!isLiveSeekingProgressInsideThreshold(it)) {
                                    requireView().findViewById<SeekBar>(R.id.progressBar).setProgress(progress)
                                }
                                text = String.format(
                                    "-%s",
                                    DateUtil.secondsToString((requireView().findViewById<SeekBar>(R.id.progressBar).max - requireView().findViewById<SeekBar>(R.id.progressBar).progress).toLong()
                                    ))
                            }
                        } else if (!stream.live
                            && streamIsPremiumAndUserNotSubscribed(stream)
                            && progress > DEFAULT_PREMIUM_PLAY_SECONDS) {
                            // Non-live premium content for an unsubscribed user past 60 s: seeking
                            // is disabled, playback stops, the subscribe dialog is requested and
                            // the text is pinned at 60 s. A position of 61 triggers this; 60 does
                            // not.
                            Log.d(TAG, "Position is:" + progress)
                            requireView().findViewById<SeekBar>(R.id.progressBar).apply {
                                this.isEnabled = false
                            }
                            PlayerManager.instance.stop()
                            UIEventBus.instance.post(SubscribeDialogEvent())
                            text = DateUtil.secondsToString(DEFAULT_PREMIUM_PLAY_SECONDS)
                        } else {
                            // All other cases: the bar and the text follow the position directly.
                            requireView().findViewById<SeekBar>(R.id.progressBar).setProgress(progress)
                            text = DateUtil.secondsToString(progress.toLong())
                        }
                    }
                    requireView().findViewById<TextView>(R.id.streamProgress).text = text
                }
        )

        // Track data is handled by TrackDataConsumer on the main thread.
        subscriptions?.add(
            PlayerManager.instance.trackDataEventSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(TrackDataConsumer(this))
        )
    }

    private fun streamIsPremiumAndUserNotSubscribed(stream: StreamInfo): Boolean {
        // Premium content counts as locked only while ProfileManager reports no subscription.
        return stream.premiumContent && !ProfileManager.instance.isSubscribed()
    }

    /**
     * True when the bar and the event position differ by at most LIVE_SEEKING_THRESHOLD. Example:
     * bar 100 with position 110 is inside; position 111 is not.
     */
    private fun isLiveSeekingProgressInsideThreshold(it: ProgressEvent): Boolean {
        return Math.abs(
            requireView().findViewById<SeekBar>(R.id.progressBar).progress - it.position
        ) <= LIVE_SEEKING_THRESHOLD
    }

    /**
     * Tints every player view from UIResources. Lookups with ?. tolerate views missing from the
     * layout; plain lookups require the view to exist.
     */
    fun applyTheme() {
        requireView().setBackgroundColor(UIResources.instance.colorB1)
        requireView().findViewById<CardView>(R.id.actionsPanel).setCardBackgroundColor(UIResources.instance.colorB2);

        requireView().findViewById<ImageView>(R.id.play).setColorFilter(UIResources.instance.colorA);
        requireView().findViewById<TextView>(R.id.header).setTextColor(UIResources.instance.colorT);
        requireView().findViewById<TextView>(R.id.name).setTextColor(UIResources.instance.colorG);

        requireView().findViewById<TextView>(R.id.ad_info_label).setTextColor(UIResources.instance.colorT);
        // The ad-info background gets a fixed color rather than a theme color.
        requireView().findViewById<LinearLayout>(R.id.ad_info_layout).background?.setColorFilter(Color.parseColor("#77424242") , PorterDuff.Mode.SRC_IN);
        requireView().findViewById<ImageView>(R.id.ad_info_icon).setColorFilter(UIResources.instance.colorT);

        requireView().findViewById<ImageView>(R.id.collapse).drawable.setColorFilter(UIResources.instance.colorT, PorterDuff.Mode.SRC_ATOP)

        requireView().findViewById<ImageView>(R.id.share).drawable.setColorFilter(UIResources.instance.colorT, PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<ImageView>(R.id.stopBtn).drawable.setColorFilter(UIResources.instance.colorA, PorterDuff.Mode.SRC_ATOP)

        requireView().findViewById<ImageView>(R.id.backward_button)?.setColorFilter(UIResources.instance.colorA , PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<ImageView>(R.id.forward_button)?.setColorFilter(UIResources.instance.colorA , PorterDuff.Mode.SRC_ATOP)

        requireView().findViewById<ImageView>(R.id.backward_button_content)?.setColorFilter(UIResources.instance.colorA , PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<ImageView>(R.id.forward_button_content)?.setColorFilter(UIResources.instance.colorA , PorterDuff.Mode.SRC_ATOP)

        // The streams list applies its own theme.
        requireView().findViewById<PlayerStreamsListView>(R.id.playerStreamsList)?.let {
            it.applyTheme()
        }

        // The alarm tint reflects whether an alarm is active right now; later alarm events reset
        // it to colorT.
        if (PlayerManager.instance.alarmActive()) requireView().findViewById<ImageView>(R.id.alarmBtn).setColorFilter(UIResources.instance.colorA)
        else requireView().findViewById<ImageView>(R.id.alarmBtn).setColorFilter(UIResources.instance.colorT)

        requireView().findViewById<SleepTimerView>(R.id.sleepBtn).applyTheme()
        // Needs an attached context. The cast icon is tinted with colorT and given to the route
        // button as its indicator.
        val mediaRouteDrawable = getContext()!!.resources.getDrawable(R.drawable.ic_cast)
        mediaRouteDrawable.setColorFilter(UIResources.instance.colorT, PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<MediaRouteButton>(R.id.castBtn).setRemoteIndicatorDrawable(mediaRouteDrawable)

        requireView().findViewById<TextView>(R.id.streamProgress)?.setTextColor(UIResources.instance.colorT)
        requireView().findViewById<TextView>(R.id.streamLength)?.setTextColor(UIResources.instance.colorT)

        requireView().findViewById<ProgressBar>(R.id.playLoad).indeterminateDrawable.setColorFilter(Color.WHITE , PorterDuff.Mode.MULTIPLY)

        // The mini player background is colorB2 passed through Utils.getColorWithOpacity with 40.
        requireView().findViewById<ConstraintLayout?>(R.id.miniPlayer)?.setBackgroundColor(
            Utils.getColorWithOpacity(UIResources.instance.colorB2, 40))
        requireView().findViewById<ImageView?>(R.id.miniPlayerDismissImage)?.setColorFilter(UIResources.instance.colorT, PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<TextView?>(R.id.miniTitle)?.setTextColor(UIResources.instance.colorT)
        requireView().findViewById<TextView?>(R.id.miniTitle)?.isSelected = true
        requireView().findViewById<TextView?>(R.id.miniSubTitle)?.setTextColor(UIResources.instance.colorG)
        requireView().findViewById<ImageView>(R.id.miniPlay)?.background?.setColorFilter(UIResources.instance.colorA , PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<ProgressBar>(R.id.miniPlayLoad).indeterminateDrawable.setColorFilter(Color.WHITE , PorterDuff.Mode.MULTIPLY)
        requireView().findViewById<ImageView>(R.id.miniPlay).setColorFilter(Color.WHITE)

        // Reloads the logo only once a stream exists, so a later theme pass also refreshes it.
        stream?.let { loadLogo(it) }
    }

    /**
     * Central render for a stream. It stores the stream and refreshes the streams list with its
     * local Realm row, which is null if absent. It then starts the station load and sets the live
     * or on-demand controls, titles, logo, panel height, mini-player size, video view and ad info.
     */
    private fun showStream(streamInfo: StreamInfo) {
        this.stream = streamInfo

        // Load stream from local database
        val stream = realm?.where(Stream::class.java)?.equalTo("id" , streamInfo.id)?.findFirst()

        // update player streams list view
        requireView().findViewById<PlayerStreamsListView>(R.id.playerStreamsList).updateView(stream, requireView().findViewById<VerticalLinearGradientView>(R.id.gradient_view))


        // A new station load disposes the previous one, so a late result from an older stream
        // cannot set up ratings for the wrong station. Streams without a station id keep whatever
        // rating state was set before.
        streamInfo.stationID?.let {
            // Load the station of the stream
            stationSubscription?.dispose()
            stationSubscription = getStationObservable(it)?.subscribe(object: Consumer<Station> {
                override fun accept(station: Station) {
                    Log.d(TAG , "StationFragment loaded: " + station )
                    setupContentRating(station)
                    // The broadcast button is set up only for live streams; the on-demand branch
                    // below hides it.
                    if ( streamInfo.live ) setupZenoBroadcastButton(station)
                }
            }, object: Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    Log.e(TAG , "Failed to load station" , t )
                }
            })
        }


        // Live seekable: max resets to 0, so the next positive progress event sets the live edge.
        // Live non-seekable: the bar and both skip buttons are hidden.
        if (streamInfo.live) {
            if (streamInfo.isSeekable) {
                requireView().findViewById<SeekBar>(R.id.progressBar).setVisibility(View.VISIBLE)
                requireView().findViewById<SeekBar?>(R.id.progressBar)?.max = 0
                requireView().findViewById<TextView?>(R.id.streamProgress)?.text = ""

                requireView().findViewById<FrameLayout>(R.id.forward_layout).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.backward_layout).visibility = View.VISIBLE

            }
            else {
                requireView().findViewById<SeekBar>(R.id.progressBar).setVisibility(View.GONE)
                requireView().findViewById<SeekBar?>(R.id.progressBar)?.progress = 0
                requireView().findViewById<TextView?>(R.id.streamProgress)?.text = DateUtil.secondsToString(0)

                requireView().findViewById<FrameLayout>(R.id.forward_layout).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.backward_layout).visibility = View.GONE
            }

            requireView().findViewById<ImageView>(R.id.stopBtn).visibility = View.VISIBLE
            // Live streams show the uppercase live label in place of a length, and the station
            // name as subtitle.
            requireView().findViewById<TextView?>(R.id.streamLength)?.text =
                StringsManager.instance.getString(R.string.an_live).toUpperCase()
            requireView().findViewById<TextView?>(R.id.name)?.text = streamInfo.stationName
            requireView().findViewById<TextView?>(R.id.miniSubTitle)?.text = streamInfo.stationName
        } else {
            // On-demand: stop is hidden, the bar max is the duration in seconds, and the channel
            // name is the subtitle.
            requireView().findViewById<ImageView>(R.id.stopBtn).visibility = View.GONE
            requireView().findViewById<SeekBar>(R.id.progressBar).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView?>(R.id.streamLength)?.text = DateUtil.secondsToString(streamInfo.duration)
            requireView().findViewById<TextView?>(R.id.streamLength)?.visibility = View.GONE
            requireView().findViewById<SeekBar?>(R.id.progressBar)?.max = streamInfo.duration.toInt()
            // Disabled here; the next progress event re-enables it, because the stream is not
            // live.
            requireView().findViewById<SeekBar?>(R.id.progressBar)?.isEnabled = false
            requireView().findViewById<TextView?>(R.id.streamProgress)?.text = ""
            requireView().findViewById<TextView?>(R.id.name)?.text = streamInfo.channelName
            requireView().findViewById<TextView?>(R.id.miniSubTitle)?.text = streamInfo.channelName
            requireView().findViewById<ImageView?>(R.id.zenoBroadcast)?.visibility = View.GONE

            requireView().findViewById<FrameLayout>(R.id.forward_layout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.backward_layout).visibility = View.VISIBLE

        }

        requireView().findViewById<TextView?>(R.id.header)?.text = streamInfo.name
        requireView().findViewById<TextView?>(R.id.miniTitle)?.text = streamInfo.name

        loadLogo(streamInfo)

        // show minimized height
        if (Utils.isVideo(streamInfo)) {
            // Video streams get a taller collapsed panel height than audio streams.
            activity?.apply {
                findViewById<SlidingUpPanelLayout?>(R.id.slidingLayout)?.apply {
                    panelHeight = resources.getDimensionPixelSize(R.dimen.zn_main_pannel_height_youtube)
                }
            }
        } else {
            activity?.apply {
                findViewById<SlidingUpPanelLayout?>(R.id.slidingLayout)?.apply {
                    panelHeight = resources.getDimensionPixelSize(R.dimen.zn_main_pannel_height)
                }
            }
        }
        // Must run after the stream field is set, because it reads that field.
        adjustMiniPlayerSize()

        // video util
         videoUtil?.showStream(streamInfo)

        // ads

        requireView().findViewById<TextView?>(R.id.ad_info_label)?.text = StringsManager.instance.getString(R.string.an_ad_info)
        // The ad-info link shows only for live streams.
        requireView().findViewById<LinearLayout?>(R.id.ad_info_layout)?.visibility = if (streamInfo.live)
            View.VISIBLE
        else
            View.GONE
    }

    /**
     * Video mini player: video height and width, with the logo image INVISIBLE so its space is
     * kept. Audio: mini-player height and logo size, with the image visible.
     */
    private fun adjustMiniPlayerSize() {
        val miniPlayer = requireView().findViewById<ConstraintLayout?>(R.id.miniPlayer)
        val layoutParams = miniPlayer?.layoutParams
        val miniImage = requireView().findViewById<ImageView?>(R.id.miniImage)
        val miniImageLayoutParams = miniImage?.layoutParams

        if (Utils.isVideo(stream)) {
            layoutParams?.height = resources.getDimensionPixelSize(R.dimen.video_player_mini_height)
            miniImageLayoutParams?.width = resources.getDimensionPixelSize(R.dimen.video_player_mini_width)
            requireView().findViewById<ImageView?>(R.id.miniImage)?.visibility = View.INVISIBLE
        } else {
            layoutParams?.height = resources.getDimensionPixelSize(R.dimen.miniplayer_height)
            miniImageLayoutParams?.width = resources.getDimensionPixelSize(R.dimen.miniplayer_logo_size)
            requireView().findViewById<ImageView?>(R.id.miniImage)?.visibility = View.VISIBLE
        }
    }

    /**
     * Needs both a server URL and a conference id, or the button is hidden. With both, the button
     * opens the broadcast dialog, connection callbacks are registered, the manager is initialized
     * and the tutorial check is scheduled.
     */
    private fun setupZenoBroadcastButton(station: Station) {
        val zenoLiveServerUrl = station.zenoLiveServerUrl
        val zenoLiveConferenceId = station.zenoLiveConferenceId
        if (!TextUtils.isEmpty(zenoLiveServerUrl) && !TextUtils.isEmpty(zenoLiveConferenceId)) {
            requireView().findViewById<ImageView?>(R.id.zenoBroadcast)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView?>(R.id.zenoBroadcast)?.setOnClickListener {
                openDialogFragment()
            }
            ZenoBroadcastManager.initialize(object: ConnectionUIListener {
                override fun zenoLiveDidConnect() {
                    // Connect enables the button after a 1000 ms delay. Disconnect and call end
                    // apply at once and cancel any pending connect update.
                    enableBroadcastButton(true, R.drawable.an_zeno_broadcast_active, 1000)
                }

                override fun zenoLiveDidDisconnect() {
                    enableBroadcastButton(false, R.drawable.an_zeno_broadcast_inactive)
                }

                override fun zenoLiveCallEnded() {
                    enableBroadcastButton(false, R.drawable.an_zeno_broadcast_inactive)
                    context?.apply {
                        // After a call ends, the manager is initialized again with the same server
                        // and conference.
                        ZenoBroadcastManager.instance?.init(this, zenoLiveServerUrl, zenoLiveConferenceId)
                    }
                }
            })
            context?.apply {
                ZenoBroadcastManager.instance?.init(this, zenoLiveServerUrl, zenoLiveConferenceId)
            }
            // The tutorial check is posted on the button and runs DEFAULT_TUTORIAL_BROADCAST_MS
            // later.
            requireView().findViewById<ImageView?>(R.id.zenoBroadcast)
                ?.postDelayed({
                    showZenoBroadcastTutorialIfAvailable()
                }, DEFAULT_TUTORIAL_BROADCAST_MS)
        } else {
            requireView().findViewById<ImageView?>(R.id.zenoBroadcast)?.visibility = View.GONE

        }
    }

    /**
     * Removes every pending handler message first, so only the newest state applies. Example: a
     * connect posts with 1000 ms, and a disconnect 200 ms later cancels it and applies the
     * inactive look. Uses view with ?., so it does nothing after the view is gone.
     */
    private fun enableBroadcastButton(enable: Boolean, imageId: Int, delay : Int = 0) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            view?.findViewById<ImageView?>(R.id.zenoBroadcast)?.apply {
                this.isEnabled = enable
                this.setImageResource(imageId)
            }

        }, delay.toLong())
    }

    private fun showZenoBroadcastTutorialIfAvailable() {
        // Shown at most once per fragment, guarded by the dialog field, and only while the
        // tutorial reports availability. A check that finds the fragment paused is not retried.
        if (ZenoBroadcastTutorialDialog.isTutorialAvailable() && zenoBroadcastTutorialDialog == null) {
            if (isPaused) Log.d(TAG, "ZenoBroadcastTutorialDialog is available, but cannot show because is paused")
            else {
                Log.d(TAG, "showing ZenoBroadcastTutorialDialog")
                // The button shows the active icon during the tutorial; on dismiss, the icon is
                // restored from its enabled state.
                requireView().findViewById<ImageView?>(R.id.zenoBroadcast)?.setImageResource(R.drawable.an_zeno_broadcast_active)
                zenoBroadcastTutorialDialog = ZenoBroadcastTutorialDialog.newInstance(requireView().findViewById<ImageView>(R.id.zenoBroadcast), object: DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface?) {
                        requireView().findViewById<ImageView?>(R.id.zenoBroadcast)?.apply {
                            this.setImageResource(if (this.isEnabled) R.drawable.an_zeno_broadcast_active else R.drawable.an_zeno_broadcast_inactive)
                        }
                    }
                })
                zenoBroadcastTutorialDialog?.show(fragmentManager, ZenoBroadcastTutorialDialog.TAG)
            }
        } else {
            Log.d(TAG, "ZenoBroadcastTutorialDialog not available or already active")
        }
    }

    /**
     * The dialog transaction goes on the back stack, so back removes it.
     */
    private fun openDialogFragment() {
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(null)

        // Create and show the dialog.
        val newFragment = ZenoBroadcastDialogFragment()
        newFragment.show(fragmentTransaction, "dialog")
    }

    /**
     * The logo pager gets a share-link page only when Common's app flag is set and the stream is
     * live; only then is the tab indicator shown.
     */
    private fun loadLogo(streamInfo: StreamInfo) {
        val includeQrPage = Common.instance.isZenoRadioApp && streamInfo.live
        val shareLink: String? = if (includeQrPage) streamInfo.shareLink else null

        requireView().findViewById<ViewPager>(R.id.station_logo_viewpager).adapter =
                PlayerLogoPagerAdapter(context!!, streamInfo.logo, shareLink, activity?.findViewById<VerticalLinearGradientView?>(R.id.gradient_view)!!)
        if (shareLink != null) {
            requireView().findViewById<TabLayout?>(R.id.tabsIndicator)?.visibility = View.VISIBLE
            requireView().findViewById<TabLayout?>(R.id.tabsIndicator)?.setupWithViewPager(requireView().findViewById<ViewPager?>(R.id.station_logo_viewpager), true)

        }
        else {
            requireView().findViewById<TabLayout?>(R.id.tabsIndicator)?.visibility = View.GONE
        }
        // The indicator is bound to the pager on both branches, so even when it is hidden the tabs
        // follow the freshly set adapter; the call inside the shareLink branch repeats this one.
        requireView().findViewById<TabLayout?>(R.id.tabsIndicator)?.setupWithViewPager(requireView().findViewById<ViewPager?>(R.id.station_logo_viewpager), true)

        // Live streams get a circle-cropped mini image; others get corners rounded by
        // zn_margin_half.
        if ( stream!!.live ) {
            GlideManager.getGlide(context, streamInfo.logo)
                .transform(CircleCrop())
                .into(requireView().findViewById<ImageView>(R.id.miniImage))
        } else {
            GlideManager.getGlide(context, streamInfo.logo)
                .transform(RoundedCorners(resources.getDimensionPixelSize(R.dimen.zn_margin_half)))
                .into(requireView().findViewById<ImageView>(R.id.miniImage))

        }
    }

    /**
     * Tracks the selected cast device and the route count; a selection also shows a toast.
     */
    private inner class MyMediaRouterCallback : MediaRouter.Callback() {

        override fun onRouteSelected(router: MediaRouter, info: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteSelected")
            mSelectedDevice = CastDevice.getFromBundle(info.extras)
            Toast.makeText(context, "Connect to cast", Toast.LENGTH_LONG).show()
        }

        override fun onRouteUnselected(router: MediaRouter, info: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteUnselected: info=$info")
            mSelectedDevice = null
        }

        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteAdded")
            // Count the discovered routes
            mRouteCount++
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteRemoved")
            mRouteCount--
        }
    }

    /**
     * Two ways to read opened: the JvmName keeps this property's getter from clashing with the
     * isOpened() method.
     */
    @get:JvmName("isOpenedOf") val isOpened get() = isOpened()
    fun isOpened(): Boolean {
        return opened
    }
    /**
     * Releases view-bound work before the superclass: the media router callback, bus and player
     * subscriptions, Realm, ad views, the station load, the close-ad runnable and all handler
     * messages.
     */
    override fun onDestroyView() {
        mMediaRouter!!.removeCallback(mMediaRouterCallback!!)
        // clear() disposes every subscription while keeping the container usable.
        subscriptions?.clear()
        realm?.close()

        adView?.destroy()

        stationSubscription?.dispose()
        stationSubscription = null

        requireView().findViewById<FrameLayout?>(R.id.closeAd_layout)?.removeCallbacks(closeAdsDelayedRunnable)
        handler.removeCallbacksAndMessages(null)

        bannerAdsViewWrapper?.destroy()
        super.onDestroyView()
    }

    /**
     * SeekBar.OnSeekBarChangeListener
     */

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Seeks only when a drag ends, to the bar progress in seconds. onProgressChanged does nothing,
     * so the text changes only with progress events.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
            PlayerManager.instance.seekTo(seekBar!!.progress.toLong())
    }

    /**
     * Only logs; no UI reacts to cast state here.
     */
    override fun onCastStateChanged(state: Int) {
        Log.i(TAG, "cast state = $state")
        if (state != CastState.NO_DEVICES_AVAILABLE) {
            Log.d(TAG, "found cast devices")
        }
    }

    // Retrieves a model instance based on an id
    internal fun streamById(streamId: String?): Stream? {
        // Returns null when Realm is not open or no row matches the id.
        return realm?.where(Stream::class.java)?.equalTo("id", streamId)?.findFirst()
    }

    /**
     * Called with each panel state change. Expanded is ignored while the player is scrolled down;
     * otherwise the banner is considered only on the closed-to-open change, and scrolling is
     * unlocked. Collapsed marks the panel closed, locks scrolling at the top and removes the
     * banner. Other states change nothing.
     */
    fun onPanelStateChanged(newState: SlidingUpPanelLayout.PanelState?) {
        Log.d(TAG, "onPanelStateChanged: $newState")
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // Do not handle any panel state changes when player scrolled down
            requireView().findViewById<LockableNestedScrollView>(R.id.nestedScrollView)?.apply {
                if (scrollY > 0) {
                    Log.d(TAG, "Player is scrolled down, do not handle any panel state changes...")
                    return
                }
            }

            // Checked before opened is set, so repeated EXPANDED events do not reload the banner.
            if (!opened) showBannerIfEligible()
            opened = true

            // let the player scroll
            requireView().findViewById<LockableNestedScrollView>(R.id.nestedScrollView)?.apply {
                scrollTo(0,0)
                setScrollingEnabled(true)
            }

        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            opened = false
            requireView().findViewById<LockableNestedScrollView>(R.id.nestedScrollView)?.apply {
                scrollTo(0,0)
                setScrollingEnabled(false)
            }

            destroyBannerAd()
        }
    }

    private fun showBannerIfEligible() {
        Log.d(TAG, "showBannerIfEligible()")
        // A failed check also tears down any banner already showing.
        if (isBannerEligible()) {
            Log.d(TAG, "banner is eligible. showing ad")
            showBannerAd()

        } else {
            Log.d(TAG, "banner not eligible. destroying ad")
            destroyBannerAd()
        }
    }

    private fun isBannerEligible(): Boolean {
        // Banners need an attached fragment and are never shown for video streams.
        return isAdded && activity != null && !Utils.isVideo(stream)
    }

    /**
     * On track data events
     */

    internal fun updateMetadata(event: TrackDataEvent) {
        Log.d(TAG, "updateMetadata:" + event.trackData.title)

        // Only metadata for the stream on screen updates the titles; events for other streams are
        // ignored.
        if (event.stream.id == stream?.id) {
            // update current metadata
            requireView().findViewById<TextView?>(R.id.name)?.text = event.trackData.title
            requireView().findViewById<TextView?>(R.id.miniTitle)?.text = event.trackData.title
        }
    }

    fun onSlide(offset: Float) {
        // Forwards the panel slide offset to the transformer; before setup it does nothing.
        playerTransformerUtil?.onSlide(offset)
    }

    /**
     * Same JvmName pattern as isOpened, here exposing the transformer helper.
     */
    @get:JvmName("transformerUtilOf") val transformerUtil get() = getTransformerUtil()
    fun getTransformerUtil() : PlayerTransformerUtil? {
            return playerTransformerUtil
    }
}
