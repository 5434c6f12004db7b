/*
 * Builds one Statistic per tracking call and posts it to the statistics API without waiting for an
 * answer. Each public track method goes through statistic(), which sets the type string, the name,
 * the optional station and stream ids and the current time. The method then adds the fields its
 * kind of event carries and hands the record to send(). send() subscribes on the IO scheduler, so
 * a track call returns at once; success is ignored and a failure is only logged.
 */
package com.garmefen.play.statistics

import android.util.Log
import com.garmefen.play.Application
import com.garmefen.play.Common
import com.garmefen.play.api.StatisticsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.model.Event
import com.garmefen.play.model.Statistic
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Date

/**
 * Sends the app's usage events to the API (statistics/events), one Statistic per event, typed
 * player, view, action, time or error.
 */
class ZenoStatistics(context: Application) {
    /**
     * Built once per tracker from the API URL as it is when the tracker is created, and reused for
     * every statistic it sends.
     */
    private val statisticsApi = ANRetrofit(Common.instance.apiUrl, StatisticsApi::class.java)

    companion object {
        private val TAG = ZenoStatistics::class.java.simpleName
    }

    /**
     * time goes into duration and position into value as given; name and both ids may be null.
     */
    fun trackPlayerEvent(name: String?, stationId: String?, streamId: String?, time: Long?, position: String) =
            send(statistic("player", name, stationId, streamId).apply { duration = time; value = position })

    /**
     * Uses the same ids as a player event but is typed player_error, and carries the error text in
     * message instead of a position in value.
     */
    fun trackExtraErrorPlayerEvent(name: String?, stationId: String?, streamId: String?, time: Long, message: String) =
            send(statistic("player_error", name, stationId, streamId).apply { duration = time; this.message = message })

    /**
     * The name enum is stored as its toString() text, as in every track method below; itemId may
     * be null.
     */
    fun trackViewEvent(name: Event.NameEnum, itemId: String?) =
            send(statistic("view", name.toString()).apply { this.itemId = itemId })

    fun trackActionEvent(name: Event.NameEnum) = send(statistic("action", name.toString()))

    fun trackActionEventWithId(name: Event.NameEnum, id: String) =
            send(statistic("action", name.toString()).apply { itemId = id })

    /**
     * Sets both itemId and screen; the screen enum, like the name, is stored in its string form.
     */
    fun trackActionEventWitIdAndScreen(name: Event.NameEnum, id: String, screen: Event.ScreenEnum) =
            send(statistic("action", name.toString()).apply { itemId = id; this.screen = screen.toString() })

    fun trackActionEventWithScreen(name: Event.NameEnum, screen: Event.ScreenEnum) =
            send(statistic("action", name.toString()).apply { this.screen = screen.toString() })

    fun trackActionEventWithValue(name: Event.NameEnum, value: String) =
            send(statistic("action", name.toString()).apply { this.value = value })

    fun trackTimeEvent(name: Event.NameEnum, time: Long) =
            send(statistic("time", name.toString()).apply { duration = time })

    /**
     * errorType goes into value and errorMessage into message, so error and player_error records
     * keep their text in the same field.
     */
    fun trackErrorEvent(name: Event.NameEnum, errorType: String, errorMessage: String?) =
            send(statistic("error", name.toString()).apply { value = errorType; message = errorMessage })

    /**
     * stationId and streamId default to null, so only player events fill them. The timestamp is
     * taken here, at the track call, not when the request later runs on the IO thread.
     */
    private fun statistic(type: String, name: String?, stationId: String? = null, streamId: String? = null) = Statistic().apply {
        this.type = type
        this.name = name
        this.stationId = stationId
        this.streamId = streamId
        timestamp = Date()
    }

    // Fire-and-forget, as the app's other reports: a failed send is only logged.
    private fun send(statistic: Statistic) {
        // If service is null, the safe calls end the chain and the statistic is dropped without a
        // log line.
        statisticsApi.service?.create(statistic)
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(Action { }, Consumer<Throwable> { Log.e(TAG, "sending ${statistic.name} failed", it) })
    }
}
