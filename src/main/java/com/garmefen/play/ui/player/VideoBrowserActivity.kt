/*
 * Shows a media route button limited to Cast receivers for the app's configured receiver id, and
 * follows route discovery and selection while the activity is in the foreground. onCreate builds
 * one MediaRouteSelector and gives it both to the button and, from onResume, to MediaRouter
 * discovery, so the button lists the same kind of routes that are being scanned for. onPause
 * removes the callback again, so discovery runs only between onResume and onPause. The inner
 * callback writes the route count and the selected device into fields of the activity. A session
 * listener is registered on the shared CastContext inside a try block, so a failure to set up Cast
 * is only logged.
 */
package com.garmefen.play.ui.player

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import com.garmefen.play.Common
import com.garmefen.play.R

class VideoBrowserActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate, which the lifecycle runs before onResume and onPause use these fields.
     */
    private lateinit var mMediaRouter: MediaRouter
    private lateinit var mMediaRouteSelector: MediaRouteSelector
    private lateinit var mMediaRouterCallback: MediaRouter.Callback
    private var mMediaRouteButton: MediaRouteButton? = null

    /**
     * Net count of routes added minus routes removed, as reported to the callback.
     */
    private var mRouteCount = 0
    /**
     * Taken from the selected route's extras and cleared again when that route is unselected.
     */
    private var mSelectedDevice: CastDevice? = null

    companion object {
        val TAG = VideoBrowserActivity::class.java.simpleName

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_router_button)

        mMediaRouter = MediaRouter.getInstance(applicationContext)

        // Matches only routes that support the Cast control category for the receiver id in
        // resources.
        mMediaRouteSelector = MediaRouteSelector.Builder()
            .addControlCategory(
                CastMediaControlIntent.categoryForCast(
                    resources.getString(R.string.google_cast_id)
                )
            )
            .build()
        mMediaRouterCallback = MyMediaRouterCallback()
        // The layout's castBtn view must be a MediaRouteButton, or this cast throws a
        // ClassCastException.
        mMediaRouteButton = findViewById<View>(R.id.castBtn) as MediaRouteButton
        mMediaRouteButton!!.routeSelector = mMediaRouteSelector


        // Any Throwable raised while getting the shared CastContext or adding the listener is
        // logged, so onCreate still finishes and the button stays usable.
        try {
            val castContext = CastContext.getSharedInstance(Common.instance.context)
            castContext.sessionManager.addSessionManagerListener(object:SessionManagerListener<Session>{
                override fun onSessionStarted(session: Session?, sessionId: String?) {
                    TODO("not implemented")
                }

                override fun onSessionResumeFailed(session: Session?, error: Int) {
                    TODO("not implemented")
                }

                override fun onSessionSuspended(session: Session?, reason: Int) {
                    TODO("not implemented")
                }

                override fun onSessionEnded(session: Session?, error: Int) {
                    TODO("not implemented")
                }

                override fun onSessionResumed(session: Session?, wasSuspended: Boolean) {
                    TODO("not implemented")
                }

                override fun onSessionStarting(session: Session?) {
                    TODO("not implemented")
                }

                override fun onSessionResuming(session: Session?, sessionId: String?) {
                    TODO("not implemented")
                }

                override fun onSessionEnding(session: Session?) {
                    TODO("not implemented")
                }

                override fun onSessionStartFailed(session: Session?, error: Int) {
                    TODO("not implemented")
                }

            })
        } catch (t: Throwable) {
            Log.e(TAG, "Could not initialize chromecast", t)
        }

    }

    override fun onResume() {
        super.onResume()
        // The discovery flag makes the router actively scan for routes that match the selector
        // while this callback is registered.
        mMediaRouter.addCallback(
            mMediaRouteSelector,
            mMediaRouterCallback,
            MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
        )
    }

    override fun onPause() {
        // Removing the callback here stops the discovery started in onResume, and each later
        // onResume adds it again.
        mMediaRouter.removeCallback(mMediaRouterCallback)
        super.onPause()
    }

    /**
     * Declared inner so it can update the activity's route count and selected device.
     */
    private inner class MyMediaRouterCallback : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteAdded")
            mRouteCount++
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteRemoved")
            mRouteCount--
        }

        override fun onRouteSelected(router: MediaRouter, info: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteSelected")
            // The Cast device is read from the route's extras bundle.
            mSelectedDevice = CastDevice.getFromBundle(info.extras)
            Toast.makeText(
                this@VideoBrowserActivity,
                "Connect to cast", Toast.LENGTH_LONG
            ).show();
        }

        override fun onRouteUnselected(router: MediaRouter, info: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteUnselected: info=$info")
            // Clearing the field means no device is kept once its route is deselected.
            mSelectedDevice = null
        }
    }


}
