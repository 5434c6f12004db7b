/*
 * Drives the video area of a player fragment: it finds its views in the fragment's layout, shows
 * the YouTube fragment, the Dailymotion web view or the ExoPlayer view depending on the stream
 * type, and resizes the frame for full screen. Construction calls prepareVideoPlayer, which
 * registers the YouTube fragment and shared views with VideoPlayersViewUtils, builds an
 * orientation listener that posts full-screen requests, and subscribes to the leanback and
 * full-screen status buses. showStream then routes to showVideoPlayer or hideVideoPlayer, and each
 * full-screen status event reruns adjustVideoUI. clean disables the listener, disposes both
 * subscriptions and removes the YouTube fragment.
 */
package com.garmefen.play.ui.player

import android.graphics.Color
import android.provider.Settings
import android.util.Log
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import com.dailymotion.android.player.sdk.PlayerWebView
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Stream
import com.garmefen.play.ui.player.busevents.FullScreenRequestBus
import com.garmefen.play.ui.player.busevents.FullScreenStatusBus
import com.garmefen.play.ui.player.busevents.LeanBackStatusBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PlayerViewVideoUtil(playerFragment: PlayerFragment?) {
    private var playerFragment = playerFragment

    /**
     * Time in ms of the last accepted orientation change; together with
     * MIN_ORIENTATION_CHANGE_DELAY it allows at most one change every 2000 ms.
     */
    private var lastOrientationChange: Long = 0
    /**
     * Angle of the last accepted change; the start value 1000 lies outside the sensor's 0..359
     * range, so the first reading always differs by more than 20 degrees.
     */
    private var orientationAngle = 1000
    /**
     * Bucket code from the orientation listener: 1 portrait, 2 and 4 landscape, 3 upside down, 0 a
     * gap between ranges.
     */
    private var currentOrientation: Int = 0
    private var mainView: ViewGroup
    private var videoFrame: RelativeLayout
    private var youtubeLayout: View
    private var miniPlayer: View
    private var exoView: SimpleExoPlayerView?
    private var videoOverlay: View
    private var entry: StreamInfo? = null
    /**
     * Captured once in init; adjustVideoUI uses the larger value as width and the smaller as
     * height, so the starting orientation does not matter.
     */
    private var displayHeight: Int = 0
    private var displayWidth: Int = 0
    private var logoContainer: View
    private var orientationEventListener: OrientationEventListener? = null
    private var youtubeFragment: YouTubePlayerSupportFragment? = null
    private var fullScreenStatusSubscription: Disposable? = null
    private var leanbackStatusSubscription: Disposable? = null

    private var miniButtonPlay: ImageView
    private var bottomStreamName: TextView
    private var bottomChannelName: TextView
    /**
     * Written only by the FullScreenStatusBus subscription and read by adjustVideoUI.
     */
    private var fullScreen: Boolean = false

    private var dmPlayer: PlayerWebView
    private var progressBar: SeekBar


    private fun showVideoPlayer() {
        Log.d(TAG, "showVideoPlayer " + entry!!.type!!)
        // Frame sizing runs before any player is made visible.
        adjustVideoUI()
        miniPlayer.bringToFront()
        videoFrame.bringToFront()
        videoFrame.visibility = View.VISIBLE

        // Stream types are compared case-insensitively against the enum names.
        if (entry!!.type!!.toLowerCase() == Stream.TypeEnum.YOUTUBE.toString().toLowerCase()) {
            videoFrame.removeView(exoView)
            videoOverlay.visibility = View.INVISIBLE
            dmPlayer.visibility = View.GONE
            youtubeLayout.visibility = View.VISIBLE
            val transaction = playerFragment!!.fragmentManager!!.beginTransaction()
            // Once clean has cleared youtubeFragment, each branch returns here and skips the
            // shared steps after the if, including enabling the orientation listener.
            val youtubeFragment = youtubeFragment ?: return
            transaction.show(youtubeFragment).commitAllowingStateLoss()
        } else if (entry!!.type!!.toLowerCase() == Stream.TypeEnum.DAILYMOTION.toString().toLowerCase()) {
            val transaction = playerFragment!!.fragmentManager!!.beginTransaction()
            val youtubeFragment = youtubeFragment ?: return
            transaction.hide(youtubeFragment).commitAllowingStateLoss()
            youtubeLayout.visibility = View.INVISIBLE
            videoFrame.removeView(exoView)
            videoOverlay.visibility = View.INVISIBLE
            dmPlayer.visibility = View.VISIBLE
        } else {
            // The ExoPlayer view is re-added only while detached, because adding a view that
            // already has a parent throws; index 0 places it behind the overlay.
            if (exoView!!.parent == null) videoFrame.addView(exoView, 0)

            videoOverlay.visibility = View.VISIBLE
            dmPlayer.visibility = View.GONE
            val transaction = playerFragment!!.fragmentManager!!.beginTransaction()
            val youtubeFragment = youtubeFragment ?: return
            transaction.hide(youtubeFragment).commitAllowingStateLoss()
        }
        // Re-enabled here because hideVideoPlayer disables it.
        orientationEventListener!!.enable()
        playerFragment!!.transformerUtil?.showVideoPlayer()
        // hideVideoPlayer sets both back to one line.
        bottomStreamName.maxLines = 3
        bottomChannelName.maxLines = 2
        logoContainer.visibility = View.INVISIBLE

    }

    internal fun showStream(stream: StreamInfo) {
        // Stored before branching because showVideoPlayer and the orientation listener both read
        // entry.
        this.entry = stream
        if (Utils.isVideo(entry)) {
            showVideoPlayer()
        } else {
            hideVideoPlayer()
        }
    }

    fun clean() {
        Log.d(TAG, "clean")
        orientationEventListener?.disable()
        fullScreenStatusSubscription?.dispose()
        leanbackStatusSubscription?.dispose()
        val transaction = playerFragment!!.fragmentManager!!.beginTransaction()
        // If the fragment is already gone, for example on a second call, the method stops here and
        // leaves the ExoPlayer listener and playerFragment untouched.
        val youtubeFragment = youtubeFragment ?: return
        transaction.remove(youtubeFragment).commitAllowingStateLoss()
        this.youtubeFragment = null
        exoView?.setControllerVisibilityListener(null)
        VideoPlayersViewUtils.getInstance().exoPlayerView = null
        // Later calls that use playerFragment!! will throw; the orientation listener checks for
        // null before using it.
        playerFragment = null
    }

    private fun hideVideoPlayer() {
        miniButtonPlay.isClickable = true
        // The mini play button stays visible only while the panel is closed.
        if (playerFragment!!.isOpened) {
            miniButtonPlay.visibility = View.GONE
        }
        miniPlayer.bringToFront()
        // Removing and re-adding at index 0 moves the frame to the back of mainView's drawing
        // order.
        mainView.removeView(videoFrame)
        mainView.addView(videoFrame, 0)
        videoFrame.visibility = View.INVISIBLE
        orientationEventListener!!.disable()
        bottomStreamName.maxLines = 1
        bottomChannelName.maxLines = 1
        playerFragment!!.transformerUtil?.hideVideoPlayer()
        logoContainer.visibility = View.VISIBLE
    }

    private fun prepareVideoPlayer() {
        videoFrame.background = null
        // The ExoPlayer view starts detached; showVideoPlayer re-attaches it only for streams that
        // are neither YouTube nor Dailymotion.
        videoFrame.removeView(exoView)
        VideoPlayersViewUtils.getInstance().exoPlayerView = exoView
        // A new fragment is created on each call and added into the youtube_fragment container.
        youtubeFragment = YouTubePlayerSupportFragment()
        val transaction = playerFragment!!.fragmentManager!!.beginTransaction()
        val youtubeFragment = youtubeFragment ?: return
        transaction.add(R.id.youtube_fragment, youtubeFragment).commitAllowingStateLoss()
        VideoPlayersViewUtils.getInstance().youtubeFragment = youtubeFragment
        VideoPlayersViewUtils.getInstance().dmPlayer = dmPlayer

        orientationEventListener = object : OrientationEventListener(playerFragment!!.context) {
            override fun onOrientationChanged(orientation: Int) {
                if (playerFragment == null) return
                // A system auto-rotate value of 0 means rotation is locked, so no full-screen
                // requests are posted.
                if (Settings.System.getInt(playerFragment!!.context!!.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                    // auto-rotate off
                    return
                }
                // Negative readings are OrientationEventListener.ORIENTATION_UNKNOWN, reported
                // when the device lies flat.
                if (orientation >= 0 && playerFragment!!.isOpened && Utils.isVideo(entry)) {
                    // 1: portrait, 2 and 4: landscape, 3: upside down, 0: between ranges
                    val tempOrientation: Int
                    // Examples: 90 gives 2, 270 gives 4, 180 gives 3, 30 or 340 gives 1, while 60,
                    // 135, 225 and 315 fall into the gaps and give 0.
                    if (orientation <= 315 && orientation >= 60) {
                        if (orientation <= 314 && orientation >= 226) {
                            tempOrientation = 4
                        } else if (orientation <= 224 && orientation >= 136) {
                            tempOrientation = 3
                        } else if (orientation <= 134 && orientation >= 61) {
                            tempOrientation = 2
                        } else {
                            tempOrientation = 0
                        }
                    } else {
                        tempOrientation = 1
                    }

                    println("onOrientationChanged(): $tempOrientation")


                    // A change needs a new bucket, more than 20 degrees from the last accepted
                    // angle, and 2000 ms since it. For example, after acceptance at 90, a reading
                    // of 30 gives bucket 1 and a difference of 60, so false is posted.
                    if (currentOrientation != tempOrientation && Math.abs(orientation - orientationAngle) > 20) {
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - lastOrientationChange > MIN_ORIENTATION_CHANGE_DELAY) {

                            orientationAngle = orientation
                            currentOrientation = tempOrientation
                            lastOrientationChange = currentTime

                            // Buckets 0 and 3 still update the stored state but post nothing.
                            when (currentOrientation) {
                                1 -> FullScreenRequestBus.getInstance().post(false)
                                2, 4 -> FullScreenRequestBus.getInstance().post(true)
                            }
                        }
                    }
                }
            }
        }

        // When leanback status is true, the ExoPlayer controller is turned off; the update is
        // observed on the main thread.
        leanbackStatusSubscription = LeanBackStatusBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe({ status -> exoView!!.useController = !status!! }, Throwable::printStackTrace)
        fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe().subscribe({ status ->
            Log.d(TAG, "setFullScreen=${status!!}")
            // The received status is stored before adjustVideoUI runs so that it lays out for the
            // new mode.
            fullScreen = status
            adjustVideoUI()
        }) { error -> Log.e(TAG, "Could not handle full screen status subscription...", error) }

        // The player starts hidden; init then enables the listener again after this disables it.
        hideVideoPlayer()
    }

    private fun adjustVideoUI() {
        // The frame's constraint params are changed in place; only the full-screen branch writes
        // size and margin.
        val params = videoFrame.layoutParams as ConstraintLayout.LayoutParams

        if (!fullScreen) {
            videoFrame.setBackgroundColor(0)
            videoFrame.background = null
            videoFrame.postInvalidate()
            videoFrame.requestLayout()
            playerFragment?.transformerUtil?.onSlide(1f)
            miniPlayer.visibility = View.VISIBLE
            // The bar is restored only from INVISIBLE, the state the full-screen branch leaves it
            // in, so a GONE set elsewhere is kept.
            if (progressBar.visibility == View.INVISIBLE) {
                progressBar.visibility = View.VISIBLE
            }
            exoView!!.useController = false

        } else {
            videoFrame.setBackgroundColor(Color.BLACK)
            videoFrame.visibility = View.VISIBLE

            val statusBarHeight = Utils.getStatusBarHeight(videoFrame.context)
            val navigationBarHeight = Utils.getNavigationBarHeight(videoFrame.context)
            // Example: a 1080x1920 display with a 63 px status bar and a 126 px navigation bar
            // gives 1920x1017 for YouTube and 2046x1080 for other streams.
            var widthPixels = Math.max(displayHeight, displayWidth)
            var heightPixels = Math.min(displayHeight, displayWidth)
            if (Utils.isYoutube(entry?.type)) {
                heightPixels -= statusBarHeight
            } else {
                widthPixels += navigationBarHeight
            }
            params.topMargin = 0
            params.height = heightPixels
            params.width = widthPixels
            miniPlayer.visibility = View.GONE
            exoView!!.useController = true
            // The bar is hidden only when it is VISIBLE, which keeps the restore step above
            // symmetric.
            if (progressBar.visibility == View.VISIBLE) {
                progressBar.visibility = View.INVISIBLE
            }
        }
    }

    internal fun onPanelClosed() {
        // The frame takes taps only while the panel is opened.
        videoFrame.isClickable = false
    }

    internal fun onPanelOpened() {
        videoFrame.isClickable = true
    }

    companion object {

        internal val TAG = PlayerViewVideoUtil::class.java.simpleName
        /**
         * Minimum gap in ms between accepted orientation changes.
         */
        private val MIN_ORIENTATION_CHANGE_DELAY = 2000L // ms
    }

    init {
        // Every lookup needs the fragment's view to already exist; a missing view or id throws
        // here.
        mainView = playerFragment!!.view?.findViewById<View>(R.id.mainView) as ViewGroup
        videoFrame = playerFragment.view!!.findViewById(R.id.video_frame)
        youtubeLayout = playerFragment.view!!.findViewById(R.id.youtube_fragment)
        miniPlayer = playerFragment.view!!.findViewById(R.id.miniPlayer)
        exoView = playerFragment.view!!.findViewById(R.id.exo_view)
        videoOverlay = playerFragment.view!!.findViewById(R.id.overlay)
        miniButtonPlay = playerFragment.view!!.findViewById(R.id.miniPlay)
        bottomStreamName = playerFragment.view!!.findViewById(R.id.header)
        bottomChannelName = playerFragment.view!!.findViewById(R.id.name)
        dmPlayer = playerFragment.view!!.findViewById(R.id.dm_player_view)
        progressBar = playerFragment.view!!.findViewById(R.id.progressBar)
        // The raised Z places the progress bar above its sibling views.
        ViewCompat.setTranslationZ(progressBar, 2f)

        val displayMetrics = playerFragment.context!!.resources.displayMetrics
        displayHeight = displayMetrics.heightPixels
        displayWidth = displayMetrics.widthPixels
        logoContainer = playerFragment.view!!.findViewById(R.id.logo_container)

        // Must run before enable, because prepareVideoPlayer creates the listener that the next
        // line dereferences.
        prepareVideoPlayer()
        orientationEventListener!!.enable()
    }
}
