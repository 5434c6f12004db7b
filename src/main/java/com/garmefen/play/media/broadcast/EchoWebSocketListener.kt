/*
 * Logs each OkHttp WebSocket callback under the class simple name, and answers a peer's close
 * request by closing with status 1000 and no reason. The class is open, so subclasses can override
 * these callbacks.
 */
package com.garmefen.play.media.broadcast

import android.util.Log

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

open class EchoWebSocketListener : WebSocketListener() {

    companion object {
        const val NORMAL_CLOSURE_STATUS = 1000
        private val TAG: String = EchoWebSocketListener::class.java.simpleName
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Log.d(TAG, "onOpen : ${response!!.message()}")
    }

    override fun onMessage(webSocket: WebSocket?, text: String?) {
        Log.d(TAG, "Receiving : ${text!!}")
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        Log.d(TAG, "Receiving bytes : ${bytes!!.hex()}")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // Replying with close completes the closing handshake; 1000 is the WebSocket
        // normal-closure code.
        webSocket!!.close(NORMAL_CLOSURE_STATUS, null)
        Log.d(TAG, "Closing : $code / $reason")
    }

    override fun onFailure(webSocket: WebSocket?, t: Throwable?, response: Response?) {
        // The t parameter is nullable, but !! throws if it is null.
        Log.d(TAG, "Error : ${t!!.message}")
    }

    override fun onClosed(webSocket: WebSocket?, code: Int, reason: String?) {
        super.onClosed(webSocket, code, reason)
        Log.d(TAG, "Closed : $code / $reason")
    }
}
