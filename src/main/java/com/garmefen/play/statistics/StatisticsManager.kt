package com.garmefen.play.statistics

import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamEvent.State
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.Locale

class StatisticsManager {

    private val zenoStats: ZenoStatistics
    private val appsFlyer: AppsFlyerManager
    private val firebaseStats: FirebaseStatistics
    private var subscriptions: CompositeDisposable? = null

    private var previousEvent: StreamEvent? = null

    enum class PlayerEvent: Serializable {
        PLAY,
        PAUSE,
        STOP,
        END,
        ERROR,
        SEEK
    }

    private constructor() {
        Profiler.getInstance().start("$TAG:init")
        zenoStats = ZenoStatistics(Common.getInstance().context)
        appsFlyer = AppsFlyerManager(Common.getInstance().context)
        firebaseStats = FirebaseStatistics(Common.getInstance().context)
        Profiler.getInstance().end("$TAG:init")
    }

    companion object {
        private val TAG = StatisticsManager::class.java.simpleName
        /**
         * The instance is created eagerly on first access to the class. The constructor needs
         * Common's context to be ready by then.
         */
        val instance : StatisticsManager = StatisticsManager()
        @JvmName("instanceOf") fun getInstance() = instance
    }

    fun initialize(activity: AppCompatActivity?) {
        firebaseStats.setCurrentActivity(activity)

        // Each call disposes the composite before it, so events are tracked once.
        subscriptions?.dispose()
        subscriptions = CompositeDisposable()
        subscriptions?.add(
            PlayerManager.instance
            .subscribeToStreamEvents()
            .observeOn(Schedulers.computation())
            .subscribe { currentEvent ->
                if (!isEventIgnored(currentEvent)) {
                    val isFinalEvent = isFinalEvent(currentEvent.state)
                    // Only final events carry a duration. The event time is divided by 1000 with
                    // integer division, so 2500 becomes 2. PLAY and SEEK send null.
                    val time = if (isFinalEvent) currentEvent.time / 1000 else null
                    Log.d(TAG, "trackPlayerEvent -- currentEvent.state: ${currentEvent.state}")
                    zenoStats.trackPlayerEvent(getEventName(currentEvent)?.toString(), currentEvent.stream?.stationID, currentEvent.stream?.id, time, currentEvent.position.toString())
                    firebaseStats.trackPlayerEvent(currentEvent, time)
                    // AppsFlyer is told only about finished sessions with a whole-second duration
                    // above zero. A stop after 999 ms gives 0 and is skipped.
                    if (time != null && time > 0 && currentEvent.stream != null) {
                        appsFlyer.trackStream(currentEvent.stream!!, time)
                    }
                }
                // This runs for ignored events too, so the filter always compares against the last
                // event seen, not the last event tracked. Moving it inside the if would change
                // which final events are accepted.
                previousEvent = currentEvent
            }
        )
    }

    /**
     * This maps player states to the names sent to Zeno. States outside this list, such as
     * PREPARING or NONE, give null.
     */
    private fun getEventName(event: StreamEvent): PlayerEvent? {
        var name: PlayerEvent? = null
        when (event.state) {
            State.STARTED -> {
                name = PlayerEvent.PLAY
            }
            State.PAUSED -> {
                name = PlayerEvent.PAUSE
            }
            State.STOPPED -> {
                name = PlayerEvent.STOP
            }
            State.END -> {
                name = PlayerEvent.END
            }
            State.ERROR -> {
                name = PlayerEvent.ERROR
            }
            State.SEEK -> {
                name = PlayerEvent.SEEK
            }
            else -> {}
        }
        return name
    }

    private fun isEventIgnored(event: StreamEvent): Boolean {
        return (isStateEventIgnored(event) || isPreviousNotStart(event) || isPreviousPlay(event))
    }

    /**
     * A null state is never final, so it gets no duration.
     */
    private fun isFinalEvent(state: State?): Boolean {
        return listOf(State.END, State.PAUSED, State.STOPPED, State.ERROR).contains(state)
    }

    private fun isStartEvent(event: StreamEvent): Boolean {
        return event.state == State.STARTED
    }

    private fun isStateEventIgnored(event: StreamEvent): Boolean {
        return (event.state == State.PREPARING || event.state == State.NONE)
    }

    private fun isPreviousNotStart(event: StreamEvent): Boolean {
        // This is true when a final event has no matching start. The previous event may be
        // missing, may have no stream or no state, may belong to a different stream id, or may not
        // be STARTED. An END after a PAUSE is therefore never tracked.
        return (isFinalEvent(event.state) && (previousEvent?.state == null || previousEvent?.stream == null || previousEvent?.stream?.id != event.stream?.id || previousEvent?.state != State.STARTED))
    }

    private fun isPreviousPlay(event: StreamEvent): Boolean {
        // This is true for a repeated start on the same stream id. It stops a second PLAY from
        // being sent when STARTED is emitted again without a final event in between.
        return (isStartEvent(event) && previousEvent?.stream != null && previousEvent?.stream?.id == event.stream?.id && previousEvent?.state == State.STARTED)
    }

    fun trackExtraErrorPlayerEvent(message: String, currentEvent: StreamEvent) {
        // This event skips the ignore filter and does not update previousEvent. The time is sent
        // for any state, again as whole seconds.
        zenoStats.trackExtraErrorPlayerEvent(getEventName(currentEvent)?.toString(), currentEvent.stream?.stationID, currentEvent.stream?.id, currentEvent.time / 1000, message)
    }

    /*
     * Track a view event
     * @param name name of the viewed item
     * @param itemId optional id of the viewed item
     */
    fun trackView(name: Event.NameEnum, itemId: String?) {
        zenoStats.trackViewEvent(name, itemId)
        firebaseStats.trackViewEvent(name, itemId)
    }

    /*
     * Track a favorite action for a given station
     * @param station the station
     */
    fun trackStationFavoriteAction(station: Station) {
        // The flag holds the state before the toggle. A station that is not yet a favorite
        // produces ADD_STATION_FAVORITE.
        val nameEnum = if (!station.favorite) Event.NameEnum.ADD_STATION_FAVORITE else Event.NameEnum.REMOVE_STATION_FAVORITE
        // This throws if the station has no id. Nothing is sent to either backend in that case.
        zenoStats.trackActionEventWithId(nameEnum, station.id!!)
        firebaseStats.trackActionEvent(nameEnum, station.name, null)
    }

    /*
     * Track a favorite action for a given channel
     * @param channel the channel
     */
    fun trackChannelFavoriteAction(channel: Channel) {
        // The flag holds the state before the toggle. A channel that is not yet a favorite
        // produces ADD_CHANNEL_FAVORITE.
        val nameEnum = if (!channel.favorite) Event.NameEnum.ADD_CHANNEL_FAVORITE else Event.NameEnum.REMOVE_CHANNEL_FAVORITE
        zenoStats.trackActionEventWithId(nameEnum, channel.id!!)
        // Firebase gets the station name and the channel name as two separate values. A channel
        // without a station sends null for the first.
        firebaseStats.trackActionEvent(nameEnum, channel.station?.name, channel.name)
    }

    /*
     * Track a share action for a given station
     * @param station the station
     */
    fun trackShareStation(station: Station) {
        zenoStats.trackActionEventWithId(Event.NameEnum.SHARE_STATION, station.id!!)
        firebaseStats.trackActionEvent(Event.NameEnum.SHARE_STATION, station.name, null)
    }

    /*
     * Track a share action for a given channel
     * @param channel the channel
     */
    fun trackShareChannel(channel: Channel) {
        zenoStats.trackActionEventWithId(Event.NameEnum.SHARE_CHANNEL, channel.id!!)
        // Unlike the channel favorite event, this sends only the channel name, with no station.
        firebaseStats.trackActionEvent(Event.NameEnum.SHARE_CHANNEL, channel.name, null)
    }

    /*
     * Track a share action for a given stream
     * @param stream the stream
     * @param screen the screen source
     */
    fun trackShareStream(stream: StreamInfo, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.SHARE_STREAM, stream.id, screen)
        // Firebase identifies the stream as "stationName-streamName".
        firebaseStats.trackActionEvent(Event.NameEnum.SHARE_STREAM, "${stream.stationName}-${stream.name}", screen.name)
    }

    /*
     * Track a share action for a given stream
     * @param stream the stream
     * @param screen the screen source
     */
    fun trackShareStream(stream: Stream, screen: Event.ScreenEnum) {
        // This throws if the stream has no id.
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.SHARE_STREAM, stream.id!!, screen)
        // A stream without a station gives the label "null-name", because string templates render
        // null as "null".
        firebaseStats.trackActionEvent(Event.NameEnum.SHARE_STREAM, "${stream.station?.name}-${stream.name}", screen.name)
    }

    /*
     * Track a download actionName for a given stream
     * @param stream the stream
     * @param screen the screen source
     */
    fun trackDownloadStream(stream: Stream, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.DOWNLOAD, stream.id!!, screen)
        // The label has the same "station-stream" form as the share event, and gets "null" when
        // the station is missing.
        firebaseStats.trackActionEvent(Event.NameEnum.DOWNLOAD, "${stream.station?.name}-${stream.name}", screen.name)
    }

    /*
     * Track a delete downloaded stream
     * @param stream the stream
     * @param screen the screen source
     */
    fun trackDeleteDownloadedStream(stream: Stream, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.DELETE_DOWNLOAD, stream.id!!, screen)
        firebaseStats.trackActionEvent(Event.NameEnum.DELETE_DOWNLOAD, "${stream.station?.name}-${stream.name}", screen.name)
    }

    /*
     * Track a changing theme actionName
     * @param theme selected by the listener
     */
    fun trackChangeTheme(theme: UIResources.Theme) {
        // The theme name is lowercased the same way on every locale.
        zenoStats.trackActionEventWithValue(Event.NameEnum.CHANGE_THEME, theme.name.lowercase(Locale.ROOT))
        firebaseStats.trackActionEvent(Event.NameEnum.CHANGE_THEME, theme.name.lowercase(Locale.ROOT), null)
    }

    /*
     * Track a changing language actionName
     * @param language code selected by the listener
     */
    fun trackChangeLanguage(language: String) {
        zenoStats.trackActionEventWithValue(Event.NameEnum.LANGUAGE, language)
        firebaseStats.trackActionEvent(Event.NameEnum.LANGUAGE, language, null)
    }

    /*
     * Track a changing notification status actionName
     * @param status allow notifications or not
     */
    fun trackChangeNotificationsStatus(status: Boolean) {
        // The flag is sent as "true" or "false".
        zenoStats.trackActionEventWithValue(Event.NameEnum.NOTIFICATIONS, status.toString().lowercase(Locale.getDefault()))
        firebaseStats.trackActionEvent(Event.NameEnum.NOTIFICATIONS, status.toString().lowercase(Locale.getDefault()), null)
    }

    /*
     * Track serching events
     * @param value the query
     */
    fun trackSearch(value: String) {
        // The raw query text goes to both backends unchanged.
        zenoStats.trackActionEventWithValue(Event.NameEnum.SEARCH, value)
        firebaseStats.trackActionEvent(Event.NameEnum.SEARCH, value, null)
    }

    /*
     * Track pressing a stream
     * @param stream the stream
     * @param screen the screen source
     */
    fun trackStreamPress(stream: Stream, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.STREAM, stream.id!!, screen)
        firebaseStats.trackActionEvent(Event.NameEnum.STREAM, "${stream.station?.name}-${stream.name}", screen.name)
    }

    /*
     * Track pressing a channel
     * @param channel the channel
     * @param screen the screen source
     */
    fun trackChannelPress(channel: com.garmefen.play.model.Channel, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.CHANNEL, channel.id!!, screen)
        firebaseStats.trackActionEvent(Event.NameEnum.CHANNEL, channel.name, screen.name)
    }

    /*
     * Track pressing a channel
     * @param channel the channel
     * @param screen the screen source
     */
    fun trackChannelPress(channel: Channel, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.CHANNEL, channel.id!!, screen)
        firebaseStats.trackActionEvent(Event.NameEnum.CHANNEL, channel.name, screen.name)
    }

    /*
     * Track pressing a station
     * @param station the station
     * @param screen the screen source
     */
    fun trackStationPress(station: Station, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.STATION, station.id!!, screen)
        firebaseStats.trackActionEvent(Event.NameEnum.STATION, station.name, screen.name)
    }

    /*
     * Track pressing a station
     * @param station the station
     * @param screen the screen source
     */
    fun trackStationPress(station: com.garmefen.play.model.Station, screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.STATION, station.id!!, screen)
        firebaseStats.trackActionEvent(Event.NameEnum.STATION, station.name, screen.name)
    }

    /*
     * Track pressing a call to listen button
     * @param stationId
     * @param stationName
     * @param screen the screen source
     * @param phone the phone that was called
     */
    fun trackCTLPress(stationId: String, stationName: String, screen: Event.ScreenEnum, phone: String) {
        zenoStats.trackActionEventWitIdAndScreen(Event.NameEnum.CALL, stationId, screen)
        // AppsFlyer receives the phone number and the screen name, and Firebase receives them
        // combined as "stationName-phone".
        appsFlyer.trackCallToListen(phone, screen.name, stationId)
        firebaseStats.trackActionEvent(Event.NameEnum.CALL,  "$stationName-$phone", screen.name)
    }

    /*
     * Track when the app enters background to calculate the time it was open
     * @param timeOn total time the app was in foreground
     */
    fun trackAppForegroundTime(timeOn: Long) {
        Log.d(TAG, "trackAppForegroundTime $timeOn")
        // Only Zeno receives foreground time. The value is passed through in whatever unit the
        // caller uses.
        zenoStats.trackTimeEvent(Event.NameEnum.APPLICATION, timeOn)
    }

    /*
     * Track when we show the premium dialog
     * @param streamId the stream with premium
     */
    fun trackPremiumDialog(streamId: String) {
        zenoStats.trackViewEvent(Event.NameEnum.PREMIUM, streamId)
        appsFlyer.trackSubscriptionDialog()
        // Firebase gets this view without the stream id, while Zeno gets it with the id.
        firebaseStats.trackViewEvent(Event.NameEnum.PREMIUM, null)
    }

    /*
     * Track when we show the reward popup
     * @param streamId the stream with premium
     */
    fun trackRewardPopupView(streamId: String?) {
        zenoStats.trackViewEvent(Event.NameEnum.REWARD_POPUP, streamId)
        firebaseStats.trackViewEvent(Event.NameEnum.REWARD_POPUP, streamId)
    }

    /*
     * Track pressing a subscription Cta from reward popup
     */
    fun trackRewardSubscriptionPress() {
        zenoStats.trackActionEvent(Event.NameEnum.REWARD_POPUP)
        firebaseStats.trackActionEvent(Event.NameEnum.REWARD_POPUP, null, null)
    }

    /*
     * Track pressing a subscription Cta
     * @param screen where Cta was pressed
     */
    fun trackSubscriptionPress(screen: Event.ScreenEnum) {
        zenoStats.trackActionEventWithScreen(Event.NameEnum.PURCHASE_PREMIUM, screen)
        appsFlyer.trackSubscriptionInitiated(screen.name)
        firebaseStats.trackActionEvent(Event.NameEnum.PURCHASE_PREMIUM, null, screen.name)
    }

    /*
     * Track a successful subscription purchase and the revenue for apps flyer
     * @param orderId the id of the purchase order
     * @param priceAmount the price paid
     * @param currencyCode the currency of the price
     */
    fun trackSubscriptionPurchaseOk(orderId: String, priceAmount: Float, currencyCode: String) {
        zenoStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_OK)
        // Only AppsFlyer receives the price and currency. Firebase gets the order id in place of
        // an item name.
        appsFlyer.trackPurchase(priceAmount, currencyCode)
        firebaseStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_OK, orderId, null)
    }

    /*
     * Track a failed subscription purchase
     */
    fun trackSubscriptionPurchaseFailed() {
        zenoStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_FAILED)
        firebaseStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_FAILED, null, null)
    }

    /*
     * Track a cancelled subscription purchase
     */
    fun trackSubscriptionPurchaseCanceled() {
        zenoStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_CANCELED)
        firebaseStats.trackActionEvent(Event.NameEnum.PURCHASE_RESULT_CANCELED, null, null)
    }

    /*
     * Track a completed SMS auth
     */
    fun trackSmsAuthOK() {
        // The SMS auth events go to Zeno only.
        zenoStats.trackActionEvent(Event.NameEnum.SMS_AUTH_OK)
    }

    /*
     * Track a view of the SMS auth
     */
    fun trackSmsAuthView() {
        zenoStats.trackViewEvent(Event.NameEnum.SMS_AUTH, null)
    }

    /*
     * Track a cancelled SMS auth
     */
    fun trackSmsAuthCancel() {
        zenoStats.trackActionEvent(Event.NameEnum.SMS_AUTH_CANCEL)
    }

    /*
     * Track a failed SMS auth
     * @param errorType
     * @param errorMessage (nullable)
     */
    fun trackSmsAuthError(errorType: String, errorMessage: String?) {
        zenoStats.trackErrorEvent(Event.NameEnum.SMS_AUTH, errorType, errorMessage)
    }

    /*
     * Track open app from a given notification
     * @param notificationId the id of the notification that is in the payload
     */
    fun trackOpenNotification(notificationId: String) {
        // This is tracked by Zeno only, keyed by the id from the notification payload.
        zenoStats.trackActionEventWithId(Event.NameEnum.PUSH_OPEN_APP, notificationId)
    }
}
