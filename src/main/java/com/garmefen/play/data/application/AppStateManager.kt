/*
 * Tracks whether the app is visible and which network type is active, and measures foreground time
 * for statistics. The eager singleton's construction starts a background HandlerThread, reads the
 * current network and registers a connectivity/wifi receiver, so Common.instance.context must be
 * ready when the class is first used. Going visible stamps a start time. Going hidden computes
 * elapsed seconds and schedules a report one second later, which the handler thread sends to
 * StatisticsManager. Becoming visible again within that second cancels the report, so the session
 * continues uninterrupted.
 */
package com.garmefen.play.data.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.statistics.StatisticsManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

/**
 * Listener and emitter to changes that affect the app state
 */
class AppStateManager {
    internal val TAG: String

    /**
     * Size-one replay means a new subscriber immediately receives only the most recent value.
     */
    private val appVisibleSubject: Subject<Boolean> = ReplaySubject.createWithSize(1)
    private val connectivitySubject: Subject<Int> = ReplaySubject.createWithSize(1)

    private var appVisibile = false
    /**
     * -1 matches no NETWORK_* value, so the first updateNetworkType call always emits.
     */
    private var connectivityType = -1

    /**
     * Statistics fields
     */
    internal val MESSAGE_SEND_FOREGROUND_STAT = 1
    /**
     * lastTimeOn is the elapsedRealtime milliseconds at session start, with 0 meaning no session;
     * timeOn is the computed seconds waiting to be reported.
     */
    internal var lastTimeOn: Long=0
    internal var timeOn: Long=0
    private var NETWORK_NONE = 0
    private val NETWORK_WIFI = 1
    private val NETWORK_MOBILE = 2

    private val cm: ConnectivityManager
    private val handler: Handler

    val isAppVisible: Boolean
        get() = appVisibile

    val isWifiConnectionType: Boolean
        get() = connectivityType == NETWORK_WIFI

    /**
     * Tests the supplied value, not the stored connectivityType.
     */
    fun isNetworkMobileConnectionType(type: Int):Boolean{
        return (type == NETWORK_MOBILE)
    }


    init {
        TAG=AppStateManager::class.java.simpleName
        val handlerThread = HandlerThread("AppStateManagerHandlerThread")
        handlerThread.start()

        handler = object:Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                Log.d(TAG, "handleMessage " + msg.what)
                when(msg.what){
                    MESSAGE_SEND_FOREGROUND_STAT->{
                        Log.d(TAG, "handleMessage " + timeOn)
                        // lastTimeOn is cleared before the null check, so the next
                        // setAppVisible(true) starts a fresh session even if the report is not
                        // sent.
                        if (timeOn > 0) {
                            lastTimeOn = 0
                            if(StatisticsManager.instance ==null){
                                return
                            }
                            StatisticsManager.instance.trackAppForegroundTime(timeOn)
                            timeOn = 0
                        }
                    }
                }

            }
        }
        cm = Common.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        updateNetworkType()

        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")

        Common.instance.context.registerReceiver(object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                updateNetworkType()
            }

        }, intentFilter)
    }
    companion object {
        val instance: AppStateManager = AppStateManager()
        @JvmName("instanceOf") fun getInstance() = instance
    }

    @Synchronized
    fun subscribeToConnectivityType(): Observable<Int> {
        return connectivitySubject.observeOn(AndroidSchedulers.mainThread())
    }

    @Synchronized
    fun setAppVisible(visible: Boolean) {
        appVisibile = visible
        appVisibleSubject.onNext(visible)

        if (visible) {
            handler.removeMessages(MESSAGE_SEND_FOREGROUND_STAT)

            // Keeps the original start time when a pending report was just cancelled, so a brief
            // hide/show counts as one session.
            if (lastTimeOn == 0L) {
                lastTimeOn = SystemClock.elapsedRealtime()
                timeOn = 0
            }
        } else {
            if (lastTimeOn > 0) {
                Log.d(TAG, "lastTimeOn>0")
                // Example: lastTimeOn 10000 and now 75500 gives 65500 ms, which integer division
                // turns into 65 seconds.
                timeOn = (SystemClock.elapsedRealtime() - lastTimeOn) / 1000
                handler.sendEmptyMessageDelayed(MESSAGE_SEND_FOREGROUND_STAT, 1000)
            }

        }
    }

    /**
     * Only a connected wifi or mobile network counts, and anything else maps to NETWORK_NONE. A
     * value is emitted only when it changes, so repeated broadcasts produce no duplicates.
     */
    private fun updateNetworkType() {
        val networkInfo = cm.activeNetworkInfo
        var state = NETWORK_NONE
        if (networkInfo != null && networkInfo.isConnected) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                state = NETWORK_WIFI
            }
            if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                state = NETWORK_MOBILE
            }
        }
        if (state != connectivityType) {
            Log.d(TAG, "updateNetworkType " + state)
            connectivityType = state
            connectivitySubject.onNext(state)
        }
    }
}
