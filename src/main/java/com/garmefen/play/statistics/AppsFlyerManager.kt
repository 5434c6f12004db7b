/*
 * Sends a fixed set of analytics events to the AppsFlyer SDK, but only when the AppsFlyer id
 * string resource is non-blank. The constructor reads that id once, initialises and starts the SDK
 * with the application context, and records the outcome in a flag. Every track method checks that
 * flag before doing anything. If it is set, the method builds a map of event values and passes it
 * to the SDK's shared instance, together with the context held in a weak reference.
 */
package com.garmefen.play.statistics

import android.content.Context
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.garmefen.play.Application
import com.garmefen.play.R
import com.garmefen.play.media.StreamInfo
import java.lang.ref.WeakReference

class AppsFlyerManager(context: Application) {
    private val AF_REVENUE = "af_revenue"
    private val AF_CURRENCY = "af_currency"
    /**
     * Assigned only in the branch that sets used to true, so track methods read it only after a
     * successful setup.
     */
    private var contextRef: WeakReference<Context>? = null
    /**
     * False when the id resource is null or blank, which turns every track method into a no-op.
     */
    private var used: Boolean

    init {
        val appsFlyerId = context.resources.getString(R.string.cfg_appsflyer_id)
        if (appsFlyerId.isNullOrBlank()) {
            used = false
        } else {
            used = true
            contextRef = WeakReference(context)

            // The conversion listener ignores all attribution data and failures, so nothing in
            // this class depends on them.
            AppsFlyerLib.getInstance().init(appsFlyerId, object : AppsFlyerConversionListener {
                override fun onAppOpenAttribution(conversionData: MutableMap<String, String>) {
                    // don't care
                }

                override fun onAttributionFailure(errorMessage: String) {
                    // don't care
                }

                override fun onInstallConversionDataLoaded(conversionData: MutableMap<String, String>) {
                    // don't care
                }

                override fun onInstallConversionFailure(errorMessage: String) {
                    // don't care
                }

            }, context)
            // Tracking starts only after init has registered the id and listener on the line
            // above.
            AppsFlyerLib.getInstance().startTracking(context)
            AppsFlyerLib.getInstance().setDebugLog(true)
        }
    }

    fun trackCallToListen(number: String, screen: String, stationId: String) {
        if (used) {
            val eventValues = HashMap<String, Any>()
            eventValues["number"] = number
            eventValues["screen"] = screen
            eventValues["station_id"] = stationId
            // Sends the event "call_to_listen" with the keys number, screen and station_id.
            AppsFlyerLib.getInstance().trackEvent(contextRef!!.get(), "call_to_listen", eventValues)
        }
    }

    fun trackStream(stream: StreamInfo, duration: Long) {
        if (used) {
            val eventValues = HashMap<String, Any>()
            eventValues["live"] = stream.live
            // The duration value is passed through unchanged as a Long.
            eventValues["duration"] = duration
            eventValues["stream_id"] = stream.id
            AppsFlyerLib.getInstance().trackEvent(contextRef!!.get(), "stream_audio", eventValues)
        }
    }

    fun trackPurchase(priceAmount: Float, priceCurrencyCode: String) {
        if (used) {
            val eventValues = HashMap<String, Any>()
            // For example, 4.99 and "USD" are sent as af_revenue=4.99 and af_currency=USD under
            // the event "af_purchase".
            eventValues[AF_REVENUE] = priceAmount
            eventValues[AF_CURRENCY] = priceCurrencyCode
            AppsFlyerLib.getInstance().trackEvent(contextRef!!.get(), "af_purchase", eventValues)
        }
    }

    fun trackSubscriptionDialog() {
        if (used) {
            val eventValues = HashMap<String, Any>()
            // The map is empty, so the "premium" event carries only its name.
            AppsFlyerLib.getInstance().trackEvent(contextRef!!.get(), "premium", eventValues)
        }
    }

    fun trackSubscriptionInitiated(screen: String) {
        if (used) {
            val eventValues = HashMap<String, Any>()
            eventValues["screen"] = screen
            AppsFlyerLib.getInstance().trackEvent(contextRef!!.get(), "af_initiated_checkout", eventValues)
        }
    }

}
