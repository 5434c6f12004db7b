/*
 * Single host activity for the app's screens. It waits for the Initializer, then sets up the tabs,
 * player panel and event handling in onInitialized. Tab roots live in HostFragments that
 * displayFragment shows and hides. Screens opened from the event buses, notifications and share
 * links are pushed into whichever tab is current. A sliding panel holds the player and is shown
 * once a stream event arrives. Full-screen requests switch the window into landscape lean-back
 * mode, with a timer that hides the navigation again. Each screen change is reported to statistics
 * through onView, which remembers the last name so the player panel and onResume can track it
 * again.
 */
package com.garmefen.play.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Process.killProcess
import android.os.Process.myPid
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.ads.RequestMicrophoneDialogFragment
import com.garmefen.play.ads.UserConsentDialog
import com.garmefen.play.billing.PlayBillingManager
import com.garmefen.play.data.Initializer
import com.garmefen.play.data.application.AppStateManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.ChatBus
import com.garmefen.play.data.bus.CTLEvent
import com.garmefen.play.data.bus.AddNewStationViewEvent
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.ClosePlayerEvent
import com.garmefen.play.data.bus.DeleteAllStreams
import com.garmefen.play.data.bus.DeleteDownloadEvent
import com.garmefen.play.data.bus.DisplayAboutToExpireDialogEvent
import com.garmefen.play.data.bus.DisplaySubscriptionDialogEvent
import com.garmefen.play.data.bus.EulaAgreed
import com.garmefen.play.data.bus.EulaDeclined
import com.garmefen.play.data.bus.HideMiniPlayerEvent
import com.garmefen.play.data.bus.HideSubscriptionDialogEvent
import com.garmefen.play.data.bus.NotificationReceiver
import com.garmefen.play.data.bus.OpenAllDownloadedAndPendingStreamsEvent
import com.garmefen.play.data.bus.OpenAllDownloadedStreamsEvent
import com.garmefen.play.data.bus.OpenBrowseFreeStationsViewEvent
import com.garmefen.play.data.bus.OpenBrowseRootViewEvent
import com.garmefen.play.data.bus.OpenBrowseStationsViewEvent
import com.garmefen.play.data.bus.OpenBrowseTagsViewEvent
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.OpenChannelStreamsEvent
import com.garmefen.play.data.bus.OpenDiscoverViewEvent
import com.garmefen.play.data.bus.OpenStationAddedDialogEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.OpenStreamEvent
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.RestartActivity
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.ShowEulaDialog
import com.garmefen.play.data.bus.ShowInstreamaticPermissionDialog
import com.garmefen.play.data.bus.ShowPlayerEvent
import com.garmefen.play.data.bus.ShowRewardedDialog
import com.garmefen.play.data.bus.StartAuth
import com.garmefen.play.data.bus.StartDownloadEvent
import com.garmefen.play.data.bus.StopDownloadEvent
import com.garmefen.play.data.bus.SubscribeDialogEvent
import com.garmefen.play.data.bus.TogglePlayerEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.carousels.CarouselsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.ShareManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.auth.FirebaseAuthSmsStartDialog
import com.garmefen.play.ui.auth.keycloak.AuthActivity
import com.garmefen.play.ui.browse.BrowseFreeStationsFragment
import com.garmefen.play.ui.browse.BrowseRootFragment
import com.garmefen.play.ui.browse.BrowseStationsFragment
import com.garmefen.play.ui.browse.BrowseTagsFragment
import com.garmefen.play.ui.channel.ChannelFragment
import com.garmefen.play.ui.countryselector.CountrySelectorActivity
import com.garmefen.play.ui.main.HostFragment
import com.garmefen.play.ui.main.explore.ExploreFragment
import com.garmefen.play.ui.main.goplus.PlusFragment
import com.garmefen.play.ui.main.home.HomeFragment
import com.garmefen.play.ui.main.profile.ChannelStreamsListFragment
import com.garmefen.play.ui.main.profile.DownloadedStreamsListFragment
import com.garmefen.play.ui.main.profile.PendingAndDownloadedStreamsListFragment
import com.garmefen.play.ui.main.profile.ProfileFragment
import com.garmefen.play.ui.main.profile.addstation.AddStationDialog
import com.garmefen.play.ui.main.profile.addstation.StationAddedDialog
import com.garmefen.play.ui.main.videos.VideosFragment
import com.garmefen.play.ui.onboarding.OnBoardingActivity
import com.garmefen.play.ui.player.PlayerFragment
import com.garmefen.play.ui.player.busevents.FullScreenRequestBus
import com.garmefen.play.ui.player.busevents.FullScreenStatusBus
import com.garmefen.play.ui.player.busevents.LeanBackStatusBus
import com.garmefen.play.ui.rating.AppRater
import com.garmefen.play.ui.rewarded.RewardedAdsDialogFragment
import com.garmefen.play.ui.station.StationFragment
import com.garmefen.play.ui.station.chat.EulaDialog
import com.garmefen.play.ui.subscribe.FreePlanAboutToExpireDialogFragment
import com.garmefen.play.ui.subscribe.FreePlanExpiredDialogFragment
import com.garmefen.play.ui.subscribe.SubscribeDialogFragment
import com.garmefen.play.ui.views.FitsSystemWindowsFrameLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.util.Arrays

import unnamed.NetworkDownloadDialog

/**
 * Message code for the handler further down; showing the player through a message defers it to a
 * later pass of the main loop.
 */
private const val WHAT_SHOW_PLAYER = 2
internal val TAG = MainActivity::class.simpleName

class MainActivity : AppCompatActivity(), View.OnSystemUiVisibilityChangeListener {
    /**
     * Last screen name sent to statistics. onResume uses it to re-track after returning, and the
     * panel listener uses it to switch tracking between the player and the current tab.
     */
    private var lastViewName: Event.NameEnum? = null
    private var lastItemId: String? = null

    /**
     * Created and added to the player container in onInitialized; until then it is null and panel
     * callbacks skip it.
     */
    internal var player: PlayerFragment? = null

    /**
     * The tab hosts stay null until setupFragments runs in onInitialized; displayFragment logs and
     * returns when given null.
     */
    private var home: HostFragment? = null
    private var video: HostFragment? = null
    private var discover: HostFragment? = null
    private var profile: HostFragment? = null
    private var plusFragment: HostFragment? = null
    var realm: Realm? = null

    /**
     * Tab currently shown, set by displayFragment. openFragment pushes into it, and back handling
     * and tracking read its current fragment.
     */
    private var currentTab: HostFragment? = null

    /**
     * Holds the Realm lookup started by openTargets for a stream target; it disposes itself once
     * that lookup completes.
     */
    var subscription: Disposable? = null
    /**
     * Makes openTarget act once per activity instance.
     */
    private var targetOpened: Boolean = false
    private var mMediaRouter: MediaRouter? = null
    private var mMediaRouteSelector: MediaRouteSelector? = null
    /**
     * Created with the activity's looper, so the lean-back runnable runs on the main thread.
     */
    private var mLeanBackHandler: Handler? = Handler()

    private var leanBackSubscription: Disposable? = null

    /**
     * Posted by resetHideTimer to go back to full screen after the navigation bar has reappeared.
     */
    private var mEnterLeanback = object: Runnable {
        override fun run() {
            enableFullScreen()
        }
    }

    /**
     * Last value received from FullScreenRequestBus. It decides what back does and whether a
     * change of system UI visibility restarts the hide timer.
     */
    private var fullScreen = false
    private var fullScreenSubscription: Disposable? = null
    /**
     * Flags from the previous visibility callback, kept to detect the moment the navigation bar
     * goes from hidden to shown.
     */
    private var mLastSystemUIVisibility: Int = 0

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        // Static reference to the latest created instance, reachable through the companion object.
        activity = this
        setContentView(R.layout.activity_main)

        // Runs before initialization finishes; applyTheme styles the navigation bar now and skips
        // the window background until the Initializer reports initialized.
        applyTheme()
        AppRater.init(this)

        val init = Initializer.instance(applicationContext)
        init.setCurrentActivity(this)
        // If initialization already finished, continue at once; otherwise wait for the subject on
        // the main thread. A false result only logs, which leaves the screen without tabs.
        if (init.initialized) {
            onInitialized()
        } else {
            val disposable: Disposable? =
                init.initializeSubject.observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        Log.d(TAG, "initialize result $result")
                        if (result) {
                            onInitialized()
                        } else {
                            Log.d(TAG, "initialization failed")
                        }
                    }
            disposable?.let { subscriptions?.add(it) }
        }
        mMediaRouter = MediaRouter.getInstance(applicationContext)
        mMediaRouteSelector = MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(resources.getString(R.string.google_cast_id)))
            .build()

        // The panel starts hidden with content padded for the tab bar, and stays so until the
        // first stream event below shows it.
        hideMiniPlayer()
        val subscription = PlayerManager.instance.subscribeToStreamEvents()
            .observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
                val slidingLayout = findViewById<com.sothree.slidinguppanel.SlidingUpPanelLayout>(R.id.slidingLayout)
                // Shows the panel when it is still hidden, or when an event has state NONE and
                // carries a stream.
                if (slidingLayout.panelState === com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.HIDDEN || (event.state === StreamEvent.State.NONE && event.stream != null)) {
                    Log.d(TAG, "show player")
                    handler.sendEmptyMessage(WHAT_SHOW_PLAYER) // show miniplayer
                }
            }
        subscription?.let { subscriptions?.add(it) }
        checkForUpdates()
        // Needed for onSystemUiVisibilityChange to detect the navigation bar coming back during
        // full screen.
        window?.decorView?.setOnSystemUiVisibilityChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        AppStateManager.instance.setAppVisible(true)
        if (lastViewName != null) {
            // Reports the screen again after each return to the foreground, but only once
            // something has been tracked before.
            onView(currentTab?.currentFragment)
        }
        // Subscribed on every resume and disposed in onPause, so only one subscription exists
        // while the activity is visible.
        fullScreenSubscription = FullScreenRequestBus.getInstance().observe()
            .subscribe { isFullScreen ->
                Log.d(TAG, "onFullScreenRequest $isFullScreen $requestedOrientation")
                this.fullScreen = isFullScreen
                // These two checks only log; the branches below run in either case.
                if (isFullScreen && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    Log.d(TAG, "ignore already landscape")
                } else if (!fullScreen && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    Log.d(TAG, "ignore already portrait")
                }
                if (isFullScreen) {
                    enableFullScreen()
                } else {
                    Log.d(TAG, "exit full screen")
                    fullScreen = false
                    // Exiting restores panel dragging, clears the hide flags, locks portrait and
                    // cancels any pending lean-back runnable so it cannot switch back to full
                    // screen later.
                    findViewById<com.sothree.slidinguppanel.SlidingUpPanelLayout>(R.id.slidingLayout)?.isTouchEnabled = true

                    val decorView = window.decorView
                    val uiOptions = View.SYSTEM_UI_FLAG_VISIBLE
                    decorView.systemUiVisibility = uiOptions
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    mLeanBackHandler?.removeCallbacks(mEnterLeanback)
                }
                // Reports the resulting state so listeners, such as the player, can follow it.
                FullScreenStatusBus.getInstance().post(fullScreen)
            }
    }

    override fun onSystemUiVisibilityChange(visibility: Int) {
        Log.d(TAG, "onSystemUiVisibilityChange $visibility")
        // Matches only the transition from navigation hidden (previous flags) to shown (new flags)
        // while in full screen; the bar is hidden again after the timer.
        if (fullScreen && mLastSystemUIVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0
            && visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0
        ) {
            // Navigation elements are being shown in full screen mode
            resetHideTimer()
            LeanBackStatusBus.getInstance().post(false)
        }
        mLastSystemUIVisibility = visibility
    }

    private fun resetHideTimer() {
        Log.d(TAG, "reset timer")
        // Removing first means repeated reveals restart the 3000 ms countdown instead of queuing
        // several runnables.
        mLeanBackHandler!!.removeCallbacks(mEnterLeanback)
        mLeanBackHandler!!.postDelayed(mEnterLeanback, 3000)
    }

    private fun enableFullScreen() {
        Log.d(TAG, "enableFullScreen")
        // Panel dragging is turned off so swipes in full-screen video do not move the player
        // panel.
        findViewById<com.sothree.slidinguppanel.SlidingUpPanelLayout?>(R.id.slidingLayout)?.isTouchEnabled = false
        val decorView = window.decorView
        val uiOptions: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        // Sensor landscape lets the device turn to either landscape side; the exit path above
        // locks portrait again.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        LeanBackStatusBus.getInstance().post(true)
    }

    override fun onPause() {
        super.onPause()
        // Ends the full-screen subscription made in onResume; without this each resume would add
        // another.
        fullScreenSubscription?.dispose()
        AppStateManager.instance.setAppVisible(false)
        PlayerManager.instance.releaseDMPlayerIfLastStreamDailyMotion()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Log.d(TAG, "onRequestPermissionResult $requestCode ${Arrays.toString(permissions)} ${Arrays.toString(grantResults)}")
        val userPermission = UserPermission(requestCode, permissions, grantResults)
        // Relays the result on a bus so that whatever asked for the permission can pick it up; the
        // result is also passed to super for the default handling.
        UserPermissionsBus.instance.post(userPermission)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar home button acts as back; false is returned in every case.
            onBackPressed()
        }
        return false
    }

    override fun onNewIntent(intent: Intent?) {
        Log.d(TAG, "onNewIntent $intent")
        super.onNewIntent(intent)
        // A data URI whose host matches the configured host is handled as a share link; anything
        // else is read for notification extras. The new intent is passed along directly and not
        // stored on the activity.
        if (intent != null && getString(R.string.cfg_host) == intent.data?.host) {
            openDeepLinkTarget(intent)
        } else {
            openTargets(intent)
        }
    }

    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed ${currentTab?.currentFragment?.javaClass?.name}")
        // Back is handled in this order: leave full screen, then collapse an expanded player, then
        // act on the current tab's fragment.
        if (fullScreen) {
            FullScreenRequestBus.getInstance().post(false)
        } else {
            val mSlidingUpPanelLayout = findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)
            if (mSlidingUpPanelLayout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).panelState =
                    SlidingUpPanelLayout.PanelState.COLLAPSED
            } else {
                val fragment = currentTab?.currentFragment
                // && binds tighter than ||, so ExploreFragment opens the exit dialog only when its
                // own onBackPressed returns false; tab roots and the player always do.
                if (fragment is HomeFragment
                    || fragment is ExploreFragment && !fragment.onBackPressed()
                    || fragment is ProfileFragment
                    || fragment is VideosFragment
                    || fragment is PlayerFragment
                    || fragment is PlusFragment
                ) {
                    showExitDialog()
                } else if (fragment is BrowseTagsFragment) {
                    if (!fragment.onBackPressed()) {
                        // BrowseTagsFragment first tries to handle back itself, and the back stack
                        // is popped only if it did not.
                        supportFragmentManager.popBackStack()
                    }
                } else {
                    // Pops the activity's support fragment back stack, not the tab's own fragment
                    // stack.
                    supportFragmentManager.popBackStack()
                }
            }
        }
    }

    private fun showExitDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.an_exit_prompt))
        builder.setPositiveButton(
            R.string.an_yes
        ) { _: DialogInterface?, _: Int ->
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // finishAndRemoveTask on API 21 and up also removes the recents entry; older
                // versions finish the task's activities with finishAffinity.
                finishAndRemoveTask()
            } else {
                finishAffinity()
            }
            // The process is then killed outright, so no other component of the app keeps running.
            killProcess(myPid())
        }

        builder.setNegativeButton(R.string.an_no, null)

        builder.create().show()
    }

    /**
     * Opens the launch intent's target once; later calls only log.
     */
    fun openTarget() {
        Log.d(TAG, "openTarget")
        if (!targetOpened) {
            targetOpened = true
            openTargets(intent)
        }else {
            Log.d(TAG, "target already opened")
        }
    }

    /**
     * Maps the visible fragment to a statistics screen name. Station and channel screens send
     * their "id" argument, and fragment types not listed here are not tracked.
     */
    fun onView(fragment: Fragment?) {
        if (fragment is StationFragment) {
            onView(Event.NameEnum.STATION, fragment.arguments?.getString("id"))
        }else if (fragment is ChannelFragment) {
            onView(Event.NameEnum.CHANNEL, fragment.arguments?.getString("id"))
        }else if (fragment is PendingAndDownloadedStreamsListFragment) {
            onView(Event.NameEnum.DOWNLOADS, null)
        }else if (fragment is HomeFragment) {
            onView(Event.NameEnum.HOME, null)
        }else if (fragment is ExploreFragment) {
            onView(Event.NameEnum.EXPLORE, null)
        }else if (fragment is ProfileFragment) {
            onView(Event.NameEnum.PROFILE, null)
        }else if (fragment is PlayerFragment) {
            onView(Event.NameEnum.PLAYER, null)
        }
    }

    fun openFragment(fragment: Fragment){
        Log.d(TAG, "openFragment ${fragment::class.java.simpleName}")
        // Does nothing while no tab has been shown yet.
        currentTab?.replaceFragment(fragment, true)
    }

    private fun setupFragments(){
        // Each tab root is wrapped in its own HostFragment, so every tab keeps its own stack of
        // screens.
        home = HostFragment.newInstance(HomeFragment())
        discover = HostFragment.newInstance(ExploreFragment())
        profile = HostFragment.newInstance(ProfileFragment())
        video = HostFragment.newInstance(VideosFragment())
        plusFragment = HostFragment.newInstance(PlusFragment())
    }

    internal fun openCall(phone: String?){
        // ACTION_DIAL only opens the dialer with the number filled in; a null phone yields
        // "tel:null".
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phone")
        Log.d(TAG,"Calling phone:$phone")
        startActivity(intent)
    }

    private fun setupBottomNavitation(){
        findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menu_home -> {
                    // Refreshes the recently listened list each time the home tab is picked,
                    // before the tab is shown.
                    runOnUiThread {
                        StreamsManager.instance.refreshRecentlyListened()
                    }
                    displayFragment(home)
                }

                R.id.menu_discover -> displayFragment(discover)
                R.id.menu_videos -> displayFragment(video)
                R.id.menu_profile -> displayFragment(profile)
                R.id.menu_plus -> displayFragment(plusFragment)
            }
            AppRater.showRateDialogIfNeeded(this)
            // Returning true marks the tapped item as selected.
            true
        }
        findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.findItem(R.id.menu_home).title =
            StringsManager.instance.getString(R.string.an_home)
        findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.findItem(R.id.menu_discover).title =
            StringsManager.instance.getString(R.string.an_explorer)
        findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.findItem(R.id.menu_videos)?.title =
            StringsManager.instance.getString(R.string.an_videos)
        findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.findItem(R.id.menu_profile).title =
            StringsManager.instance.getString(R.string.an_profile)
        findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.findItem(R.id.menu_plus)?.title =
            StringsManager.instance.getString(R.string.an_go_plus)

        // Tabs are removed according to application flags; the titles above use ?. for these two
        // items because findItem returns null for items missing from the menu.
        if (!ApplicationsManager.INSTANCE.hasVideoTab()){
            findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.removeItem(R.id.menu_videos)
        }
        if (!ApplicationsManager.INSTANCE.hasPlusTab()) {
            findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.removeItem(R.id.menu_plus)
        }
        // Always shows labels and clears the checked state of items; see the extension for how
        // failures are handled.
        findViewById<BottomNavigationView>(R.id.bottomNavigation).disableShiftMode()
    }

    private fun setupSlidingPanel(){
        // Tapping the faded area above an expanded panel collapses it.
        findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).setFadeOnClickListener(View.OnClickListener { findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).panelState =
            com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED })
        findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).addPanelSlideListener(object :
            SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                if (slideOffset >= 0) {
                    this@MainActivity.runOnUiThread {
                        val navView = findViewById<BottomNavigationView>(R.id.bottomNavigation)
                        val frame = findViewById<FrameLayout>(R.id.content)
                        // Slides the tab bar down as the panel opens. With a 1000 px frame and a
                        // 56 px bar, offset 0 puts it at y 944, fully visible, offset 0.5 at 972,
                        // and offset 1 at 1000, just below the frame.
                        navView.y =
                            frame.measuredHeight - (1 - slideOffset) * navView.measuredHeight
                        player?.onSlide(slideOffset)
                    }
                }
            }

            override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
                Log.d(TAG, "onPanelStateChanged ${newState?.name} ${lastViewName?.name}")
                // Tracks the player as the screen when the panel expands, and switches back to the
                // tab's fragment when it collapses after the player was tracked; the lastViewName
                // checks stop repeated reports.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED
                    && lastViewName != Event.NameEnum.PLAYER) {
                    this@MainActivity.onView(this@MainActivity.player as Fragment)
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED
                    && lastViewName == Event.NameEnum.PLAYER) {
                    this@MainActivity.onView(currentTab?.currentFragment)
                }
                // The player gets every state change, including HIDDEN and dragging states.
                player?.onPanelStateChanged(newState)
            }
        })
    }

    /**
     * Switches tabs by showing and hiding one HostFragment per tag instead of replacing it, so
     * each tab keeps its screens and state.
     */
    private fun displayFragment(fragment: HostFragment?){
        if(fragment == null){
            Log.e(TAG, "displayFragment= null fragment passed")
            return
        }
        val tagName = fragment.tagName
        val transaction = supportFragmentManager.beginTransaction()

        // The tab is looked up by tag so that an instance already in the manager is reused instead
        // of added twice.
        var currentFragment = supportFragmentManager.findFragmentByTag(tagName) as HostFragment?
        if(currentFragment == null){
            // does not exist yet so we add it
            currentFragment = fragment
            transaction.add(R.id.mainContent,currentFragment, tagName)
        } else {
            transaction.show(currentFragment)
        }
        val primaryNavigationFragment = supportFragmentManager.primaryNavigationFragment
        // Hides the previously primary tab; this assumes the primary navigation fragment is always
        // the tab that was shown last.
        if(primaryNavigationFragment != null
            && primaryNavigationFragment != currentFragment){
            transaction.hide(primaryNavigationFragment)
        }

        transaction.setPrimaryNavigationFragment(currentFragment)
        // Lets the manager reorder and merge the operations inside this transaction.
        transaction.setReorderingAllowed(true)
        transaction.commitAllowingStateLoss()
        // currentTab and tracking change at once, even though the commit itself runs later.
        currentTab = currentFragment
        onView(currentFragment.currentFragment)
    }

    private fun subscribeToEvents(){
        // Chat events: a sign-in request opens the auth screen, and the EULA dialog records
        // consent and posts the answer back on the same bus.
        val disposable: Disposable? = ChatBus.instance.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->

                when(event) {
                    is StartAuth -> {
                        startActivity(Intent(this, AuthActivity::class.java))
                    }
                    is ShowEulaDialog -> {
                        val eulaDialog = EulaDialog()
                        // Not cancelable, so the dialog can only be closed through its consent
                        // callback.
                        eulaDialog.isCancelable = false
                        eulaDialog.show(supportFragmentManager,"EulaDialog")
                        eulaDialog.setOnUserConsentListener(object : EulaDialog.OnUserConsentListener{
                            override fun onUserConsent(userConsent: Boolean) {
                                ProfileManager.instance.setEulaAgreed(userConsent)
                                if(userConsent){
                                    ChatBus.instance.post(EulaAgreed())
                                }else {
                                    ChatBus.instance.post(EulaDeclined())
                                }
                            }
                        })
                    }
                }
            }
        // Added to the composite so onDestroy disposes it; after onDestroy, subscriptions is null
        // and the add is skipped.
        disposable?.let { subscriptions?.add(it) }
        // Main dispatcher for UI requests, handled on the main thread. An error ends the
        // subscription, after which no further UI events reach this activity.
        val subscription: Disposable? = UIEventBus.instance.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                when(event){
                    is OpenStationEvent -> openFragment(StationFragment.newInstance(event.stationId, event.isFromAudioScreen))
                    is OpenChannelEvent -> openFragment(ChannelFragment.newInstance(event.channelId))
                    is OpenStreamEvent -> PlayerManager.instance.onStreamSelected(event.stream)
                    is ShowPlayerEvent -> findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                    is ClosePlayerEvent -> findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                    is HideMiniPlayerEvent -> findViewById<SlidingUpPanelLayout?>(R.id.slidingLayout)?.postDelayed({
                        findViewById<SlidingUpPanelLayout?>(R.id.slidingLayout)?.post {
                            findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).panelState = SlidingUpPanelLayout.PanelState.HIDDEN
                        }
                    }, 100L)
                    is TogglePlayerEvent -> {
                        val slidingUpPanelLayout = findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)
                        // Only COLLAPSED expands; any other state, including HIDDEN, collapses.
                        if (slidingUpPanelLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).panelState = com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED
                        } else {
                            findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).panelState = com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED
                        }
                    }
                    is ChangeTheme -> applyTheme()
                    is StartDownloadEvent -> startDownload(event)
                    is StopDownloadEvent -> DownloadManager.instance.stopDownload(event.stream)
                    is DeleteDownloadEvent -> DownloadManager.instance.deleteStreamFile(event.stream)
                    is DeleteAllStreams -> DownloadManager.instance.deleteAllStreams()
                    is OpenDiscoverViewEvent ->findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menu_discover
                    is ShareEvent -> ShareManager.instance.share(event.realmObject)
                    is OpenAllDownloadedStreamsEvent -> openFragment(DownloadedStreamsListFragment.newInstance())
                    is OpenAllDownloadedAndPendingStreamsEvent -> openFragment(PendingAndDownloadedStreamsListFragment.newInstance())
                    is OpenChannelStreamsEvent -> openFragment(ChannelStreamsListFragment.newInstance(event.channelId))
                    is RestartActivity -> {
                        // Finishes this instance and starts a fresh one, which goes through
                        // onCreate and initialization again.
                        finish()
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                    is OpenBrowseTagsViewEvent -> openFragment(BrowseTagsFragment.newInstance(event.tag))
                    is OpenBrowseStationsViewEvent -> openFragment(BrowseStationsFragment.newInstance(event.tag))
                    is OpenBrowseRootViewEvent -> openFragment(BrowseRootFragment.newInstance())
                    is OpenBrowseFreeStationsViewEvent -> { openFragment(BrowseFreeStationsFragment.newInstance())
                        // Posts back onto this same bus; this when has no branch for it, so other
                        // subscribers are the ones that act on it.
                        UIEventBus.instance.post(HideSubscriptionDialogEvent())
                    }
                    is DisplaySubscriptionDialogEvent -> FreePlanExpiredDialogFragment.newInstance(event.stationId, event.stationName, event.streamId, event.phone).show(supportFragmentManager, "dialog")
                    is DisplayAboutToExpireDialogEvent -> {
                        // Shown only for premium packages and only when the profile says the user
                        // is eligible for the alert.
                        if(ApplicationsManager.INSTANCE.isPremiumPackage() && ProfileManager.instance.isEligibleForSubscribeAlert){
                            FreePlanAboutToExpireDialogFragment().show(supportFragmentManager, "dialog")
                        }
                    }
                    is SubscribeDialogEvent -> SubscribeDialogFragment().show(supportFragmentManager, "dialog")
                    is CTLEvent -> ProfileManager.instance.notifyCTLCall(event.stationId, event.phone) {openCall(it)}
                    is ShowRewardedDialog -> showRewarded(event.stream)
                    is PremiumSubscription -> onPremiumSubscriptionUpdated()
                    is AddNewStationViewEvent -> AddStationDialog.showDialog(supportFragmentManager)
                    is OpenStationAddedDialogEvent -> StationAddedDialog.showDialog(supportFragmentManager)
                    is ShowInstreamaticPermissionDialog ->  {
                        val dialog = RequestMicrophoneDialogFragment()
                        dialog.isCancelable = false
                        dialog.show(supportFragmentManager, "RequestMicrophoneDialogFragment")
                    }
                }
            }, { error ->
                Log.e(TAG, "Could not retrieve bus event", error)
            })
        subscription?.let { subscriptions?.add(it) }
    }

    internal fun startDownload(event: StartDownloadEvent) {
        // On a non-Wi-Fi connection, the warning dialog is shown until the
        // "networkDownloadWarningShown" preference is true; the stream is handed to the dialog
        // instead of being downloaded here.
        if (!AppStateManager.instance.isWifiConnectionType &&
            !Common.instance.sharedPreferences.getBoolean("networkDownloadWarningShown", false)) {
            val dialog = NetworkDownloadDialog()
            dialog.stream = event.stream
            dialog.show(supportFragmentManager, "network_dialog")
        } else {
            DownloadManager.instance.startDownload(event.stream)
        }
    }

    internal fun onPremiumSubscriptionUpdated() {
        // Only removes the plus tab; no path in this class adds it back.
        if (!ApplicationsManager.INSTANCE.hasPlusTab()) {
            findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.removeItem(R.id.menu_plus)
        }
    }

    internal fun showRewarded(stream: StreamInfo) {
        Log.d(TAG, "Display rewarded ad dialog")
        val rewardedAdDialog = RewardedAdsDialogFragment()
        rewardedAdDialog.setStream(stream)
        rewardedAdDialog.show(supportFragmentManager, "RewardedDialog")
    }

    internal fun applyTheme() {
        // The first matching state wins and the empty state array matches everything, so the
        // checked colour has to come first and the default colour last.
        val colorStateList = android.content.res.ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                UIResources.instance.colorA,
                UIResources.instance.colorT
            )
        )
        val navBarView = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        navBarView.background = ColorDrawable(UIResources.instance.colorB1)
        navBarView.itemTextColor = colorStateList
        navBarView.itemIconTintList = colorStateList
        navBarView.foreground.setColorFilter(
            Utils.getColorWithOpacity(
                UIResources.instance.colorG,
                0
            ), PorterDuff.Mode.SRC_ATOP
        )
        // The window background is set only after initialization; otherwise showBottomNavigation
        // sets it later.
        if(Initializer.instance(applicationContext).initialized){
            applyWindowBackgroundTheme()
        }
    }

    private fun applyWindowBackgroundTheme() {
        window.setBackgroundDrawable(ColorDrawable(UIResources.instance.colorB1))
    }

    private fun openTargets(intent: Intent?) {
        if (intent == null) {
            Log.d(TAG, "null intent")
            return
        }
        Log.d(TAG, "openTargets $intent ${intent.extras}")
        // Notification intents carry "resource_type", "resource_id" and optionally "id"; the
        // deep-link path builds intents with the same keys.
        val resourceTypeStr = intent.getStringExtra("resource_type")
        val resourceId = intent.getStringExtra("resource_id")

        val notificationId = intent.getStringExtra("id")
        // The notification open is tracked even when the resource extras are missing.
        if (notificationId != null) {
            Log.d(TAG, "openTargets notificationId: $notificationId")
            StatisticsManager.instance.trackOpenNotification(notificationId)
        }

        if (resourceTypeStr == null || resourceId == null) {
            Log.d(TAG, "null data in intent")
            return
        }

        try {
            // valueOf needs the exact constant name, so the type string must match "station",
            // "channel" or "stream" as written, and any other value is caught below.
            when (NotificationReceiver.ResourceTypeEnum.valueOf(resourceTypeStr)) {
                NotificationReceiver.ResourceTypeEnum.station -> {
                    openFragment(StationFragment.newInstance(resourceId))
                }
                NotificationReceiver.ResourceTypeEnum.channel -> {
                    openFragment(ChannelFragment.newInstance(resourceId))
                }
                NotificationReceiver.ResourceTypeEnum.stream -> {
                    var playerLaunched  = false
                    // Plays the first matching stream once. An empty result asks for player
                    // resources, and because the Realm query keeps emitting on changes, the stream
                    // is played when it later arrives. After playback starts, takeWhile completes
                    // the chain at the next emission, and onComplete then disposes it. If realm is
                    // still null, nothing is subscribed.
                    subscription = getStreamObservable(resourceId)
                        ?.takeWhile {!playerLaunched}
                        ?.subscribe({list ->
                            if(list.isNotEmpty()){
                                playerLaunched = true
                                PlayerManager.instance.onStreamSelected(list.first())
                            }else {
                                ApplicationsManager.INSTANCE.refreshPlayerResources(resourceId)
                            }
                        },{error ->
                            Log.e(TAG, "Failed to retrieve stream....", error)
                        },{
                            Log.d(TAG, "On Complete....")
                            subscription?.dispose()
                            subscription = null
                        })
                }
            }
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Unknown resource type: $resourceTypeStr", e)
        }
    }

    private fun getStreamObservable(streamId: String): Observable<List<Stream>>?{
        // findAll plus asChangesetObservable emits the results now and again on every change, so
        // callers must stop it themselves. It runs on the thread that owns this Realm instance.
        return realm?.where(Stream::class.java)?.equalTo("id", streamId)
            ?.findAll()?.asChangesetObservable()?.map { it.collection }
    }

    private fun hideMiniPlayer(){
        Log.d(TAG, "hideMiniPlayer")
        findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        // Pads the content by the tab bar height while the panel is hidden, so the bar does not
        // cover the bottom of the content.
        findViewById<FitsSystemWindowsFrameLayout>(R.id.mainContent).setPadding(0,0,0,resources.getDimensionPixelSize((R.dimen.zn_main_tabs_height)))
    }

    private fun showMiniPlayer(){
        Log.d(TAG, "showMiniPlayer")
        // Sets the panel to EXPANDED and removes the bottom padding that hideMiniPlayer added.
        findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        findViewById<FitsSystemWindowsFrameLayout>(R.id.mainContent).setPadding(0,0,0,0)
    }

    private fun onInitialized() {
        Log.d(TAG, "onInitialized")
        // With that app flag set and no stored country, the country selector opens and setup stops
        // here; onActivityResult calls this method again once a country is chosen.
        if (Common.instance.isZenoRadioApp && ProfileManager.instance.countryIso == null) {
            CountrySelectorActivity.showCountrySeletorActivity(this, CountrySelectorActivity.SELECT_COUNTRY_REQ)
        }else {
            // Order matters: buses are subscribed before screens exist, the tab hosts and bottom
            // navigation must exist before showBottomNavigation selects a tab, and realm must
            // exist before openDeepLinkTarget may reach the stream lookup in openTargets.
            subscribeToEvents()
            PlayBillingManager.initialize(this)
            setupFragments()
            setupBottomNavitation()
            setupSlidingPanel()
            player = PlayerFragment()
            // The player fragment goes into its own container, apart from the tab content.
            addFragment(player!!, R.id.playerContainer)
            findViewById<FrameLayout>(R.id.content).visibility=View.VISIBLE
            realm = RealmManager.instance.newRealmInstance()
            // Onboarding is skipped when the SMS sign-in dialog is shown instead.
            if (!callFirebaseSmsAuth()) {
                OnBoardingActivity.callOnBoarding(this)
            }
            // The tab bar only appears, and the first tab is only chosen, once the consent step
            // finishes.
            showUserConsentDialog()
            openDeepLinkTarget()
        }
    }

    /**
     * Defaults to the launch intent; onNewIntent passes the new one. Only ACTION_VIEW intents with
     * data take part.
     */
    private fun openDeepLinkTarget(intent: Intent = this.intent) {
        val data = intent.data
        if (intent.action == Intent.ACTION_VIEW && data != null) {
            // The share code is the last path segment, so "/s/abc123" gives "abc123"; a path
            // ending in "/" gives an empty code.
            ShareManager.instance.getShareCodeDetails(data.path!!.split("/").last())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ shareCodeDetails ->
                    var type : NotificationReceiver.ResourceTypeEnum? = null
                    var target: String? = null
                    // A stream ID takes precedence over a channel ID, and a channel ID over a
                    // station ID; blank IDs are skipped.
                    if(shareCodeDetails.streamId != null && shareCodeDetails.streamId.isNotEmpty()){
                        type =  NotificationReceiver.ResourceTypeEnum.stream
                        target = shareCodeDetails.streamId
                    }else if(shareCodeDetails.channelId != null && shareCodeDetails.channelId.isNotEmpty()){
                        type =  NotificationReceiver.ResourceTypeEnum.channel
                        target = shareCodeDetails.channelId
                    }else if(shareCodeDetails.stationId != null && shareCodeDetails.stationId.isNotEmpty()){
                        type =  NotificationReceiver.ResourceTypeEnum.station
                        target = shareCodeDetails.stationId
                    }
                    if(type != null && target != null){
                        // The intent is only built to reuse openTargets and is never started; a
                        // notification "id" from the source intent is carried along so its open is
                        // still tracked.
                        val newIntent = Intent(this, MainActivity::class.java)
                        newIntent.putExtra("resource_type", type.toString())
                        newIntent.putExtra("resource_id", target)
                        val notificationId = intent.getStringExtra("id")
                        if (notificationId != null) {
                            newIntent.putExtra("id", notificationId)
                        }
                        openTargets(newIntent)
                    }
                })?.let {subscriptions?.add(it)}
        }
    }

    /**
     * Returns true only when the SMS sign-in dialog was shown. This happens when SMS auth is
     * enabled, nobody is signed in, the start counter has reached its limit, and either there is
     * no hard stop or the skip counter is still below its limit.
     */
    private fun callFirebaseSmsAuth(): Boolean {
        var result = false

        if (ApplicationsManager.INSTANCE.isSmsAuthEnabled) {
            val appCounter = Common.instance.sharedPreferences.getInt("start_App_counter", 0)
            val firebaseUser = FirebaseAuth.getInstance().currentUser

            if (firebaseUser == null) {
                if (ApplicationsManager.INSTANCE.countAppStartsExcedeed(appCounter)) {
                    if (!ApplicationsManager.INSTANCE.isHardStop) {
                        result = true
                        showSmsDialog()
                    } else {
                        val skipCounter = Common.instance.sharedPreferences.getInt("sms_auth_skip_counter", 0)

                        if (!ApplicationsManager.INSTANCE.countSkipExcedeed(skipCounter)) {
                            result = true
                            showSmsDialog()
                        }
                    }
                } else {
                    // Below the limit each start just adds one to "start_App_counter";
                    // "sms_auth_skip_counter" is only read here.
                    Common.instance.sharedPreferences.edit().putInt("start_App_counter", (appCounter+1)).apply()
                }
            }
        }

        return result
    }

    private fun showSmsDialog() {
        // Uses the framework fragmentManager instead of supportFragmentManager, which the dialog's
        // show method requires.
        FirebaseAuthSmsStartDialog().show(fragmentManager, "dialog")
    }

    private fun showUserConsentDialog() {
        val isGdprUserConsent: Boolean? = ApplicationsManager.INSTANCE.isGdprUserConsent()
        val isGdprCountry = ApplicationsManager.INSTANCE.isGdprCountry()
        Log.d(TAG, "isGdprUserConsent:$isGdprUserConsent-isGdprCountry:$isGdprCountry" )
        // A consent already stored (any non-null value) or a non-GDPR country skips the dialog;
        // ads are initialized only after one of the two paths completes.
        if(isGdprUserConsent != null || !isGdprCountry){
            showBottomNavigation()
            AdsManager.instance.initialize()
        }else {
            val userConsentDialog = UserConsentDialog()
            // Not cancelable, so the tab bar and ads wait until the user answers.
            userConsentDialog.isCancelable = false
            userConsentDialog.show(supportFragmentManager, "dialog")
            userConsentDialog.setOnUserConsentListener(object :
                UserConsentDialog.OnUserConsentListener {
                override fun onUserConsent(userConsent: Boolean) {
                    ApplicationsManager.INSTANCE.sendGdprUserConsent(userConsent)
                    ApplicationsManager.INSTANCE.gdprUserConsent = userConsent
                    AdsManager.instance.initialize()
                    showBottomNavigation()
                }
            })
        }
    }

    private fun showBottomNavigation(){
        findViewById<BottomNavigationView>(R.id.bottomNavigation).visibility=View.VISIBLE
        // Setting selectedItemId fires the navigation listener, which calls displayFragment; the
        // START_WITH_EXPLORER extra chooses the explore tab instead of home.
        if(intent.getBooleanExtra(START_WITH_EXPLORER,false)){
            findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menu_discover
        }else {
            findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menu_home
        }
        applyWindowBackgroundTheme()
    }

    private fun onView(name: Event.NameEnum, itemId: String?) {
        Log.d(TAG, "onView ${name.name} $itemId")
        // These fields are what onResume and the panel listener compare against later.
        lastViewName = name
        lastItemId = itemId
        StatisticsManager.instance.trackView(name, itemId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult $requestCode, $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // A country change stores the selection, then refreshes recommendations, carousels and the
        // profile list, the last only if the profile tab is showing a ProfileFragment.
        if(requestCode == CountrySelectorActivity.CHANGE_COUNTRY_REQ) {
            if (resultCode == Activity.RESULT_OK) {
                ProfileManager.instance.setCountry(
                    data?.getStringExtra("selectedCountryName"),
                    data?.getStringExtra("selectedCountryIso")
                )
                ChannelsManager.instance.refreshRecommended()
                StationsManager.instance.refreshRecommended()
                CarouselsManager.instance.refreshCarousels()
                (profile?.currentFragment as? ProfileFragment)?.refreshList()
            }
        }else if(requestCode == CountrySelectorActivity.SELECT_COUNTRY_REQ) {
            if (resultCode == Activity.RESULT_OK) {
                ProfileManager.instance.setCountry(
                    data?.getStringExtra("selectedCountryName"),
                    data?.getStringExtra("selectedCountryIso")
                )
                // With a country stored, this call takes the full setup branch; cancelling the
                // first selection finishes the activity instead.
                onInitialized()
                CarouselsManager.instance.refreshCarousels()
            }else {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every bus and initialization subscription; setting it to null makes later adds
        // through ?. do nothing.
        subscriptions?.dispose()
        subscriptions = null
    }

    private var subscriptions: CompositeDisposable? = CompositeDisposable()

    /**
     * Bound to the looper of the thread that creates the activity; only WHAT_SHOW_PLAYER triggers
     * anything.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                WHAT_SHOW_PLAYER -> showMiniPlayer()
                else -> {}
            }
        }
    }

    private fun checkForUpdates() {}

    companion object {
        /**
         * Set in onCreate to the latest instance.
         */
        var activity: MainActivity? = null
        /**
         * Intent extra key read by showBottomNavigation to start on the explore tab.
         */
        const val START_WITH_EXPLORER ="start_with_explorer"
    }
}
