package com.garmefen.play.media.broadcast

import android.content.Context

import okhttp3.Response
import okhttp3.WebSocket

import okio.ByteString

/**
 * Passes context on so the conference socket and peer factory can be created from a later message.
 */
internal class SignalingListener(val manager: ZenoBroadcastManager, val context: Context) :
    EchoWebSocketListener() {

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        manager.receivedMessage(context, bytes)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        manager.connectionUIListener.zenoLiveDidConnect()
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        manager.connectionUIListener.zenoLiveDidDisconnect()
        // Reconnects 5000 ms after the server starts closing. leaveCall cancels the socket before
        // it closes it, so that close ends in onFailure and schedules no retry.
        manager.handler.postDelayed(RetryConnectTask(this), 5 * 1000)
    }

}
