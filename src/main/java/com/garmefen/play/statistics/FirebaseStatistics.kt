/*
 * Forwards app events to Firebase Analytics. Screen views go to setCurrentScreen against whichever
 * activity was last passed to setCurrentActivity. Named events and player events become logged
 * events whose bundle carries an item id, item name, category and numeric value. The analytics
 * instance is obtained once in the constructor, and Profiler times that step.
 */
package com.garmefen.play.statistics

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.garmefen.play.Application
import com.garmefen.play.Profiler
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.model.Event

class FirebaseStatistics(context: Application) {
    private var analytics: FirebaseAnalytics? = null
    /**
     * While this is null, screen views are silently dropped.
     */
    private var currentActivity: AppCompatActivity? = null

    init {
        Profiler.getInstance().start("$TAG:init")
        analytics = FirebaseAnalytics.getInstance(context)
        Profiler.getInstance().end("$TAG:init")
    }

    fun setCurrentActivity(activity: AppCompatActivity?) {
        this.currentActivity = activity
    }

    fun trackViewEvent(event: Event.NameEnum, itemId: String?) {
        // A null itemId becomes an empty string.
        trackView(event.name, itemId ?: "")
    }

    fun trackPlayerEvent(event: StreamEvent, duration: Long?) {
        // The category is "Live" only when the stream exists and is live; a null stream or a
        // recorded one gives "Rec".
        val category = if (event.stream?.live == true) {
            "Live"
        } else {
            "Rec"
        }
        // For example, a live stream named "News" gives the action "Live-News".
        val action = "$category-${event.stream?.name}"
        trackActionEvent("Player_" + event.state.name.lowercase(), action, event.stream?.stationName, duration)
    }
    /**
     * The enum name serves as both the event name and the category, and the value is fixed at 0.
     */
    fun trackActionEvent(event: Event.NameEnum, action: String?, label: String?) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, action)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, event.name)
        bundle.putLong(FirebaseAnalytics.Param.VALUE, 0L)
        analytics?.logEvent(event.name, bundle)
    }
    private fun trackActionEvent(category: String, action: String?, label: String?, value: Long?) {
        // A null duration is logged as 0.
        val eventValue = value ?: 0
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, action)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
        bundle.putLong(FirebaseAnalytics.Param.VALUE, eventValue)
        analytics?.logEvent(category, bundle)
    }

    private fun trackView(screen: String, id: String) {
        // Needs a current activity, otherwise nothing is recorded.
        currentActivity?.let { analytics?.setCurrentScreen(it, screen, null) }
    }

    companion object {
        private val TAG = FirebaseStatistics::class.java.simpleName
    }
}
