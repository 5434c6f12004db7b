/*
 * Runnable, posted with a delay, that reopens the signaling socket through the listener's manager
 * and context.
 */
package com.garmefen.play.media.broadcast

import android.util.Log

internal class RetryConnectTask(private val listener: SignalingListener) : Runnable {
    override fun run() {
        Log.d(ZenoBroadcastManager.TAG, "retry to connect")
        listener.manager.startClientOkHttp(listener.context)
    }
}
