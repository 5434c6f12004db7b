package com.garmefen.play.media.broadcast

import android.util.Log

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Logs each SDP callback and does nothing else; subclasses override the ones they act on.
 */
open class CustomSdpObserver : SdpObserver {

    companion object {
        private val TAG: String = CustomSdpObserver::class.java.simpleName
    }

    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        Log.d(TAG, "onCreateSuccess : ${sessionDescription.type}")
    }

    override fun onSetSuccess() {
        Log.d(TAG, "onSetSuccess")
    }
}
