package com.garmefen.play.media.broadcast

import android.util.Log

import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

/**
 * Logs each peer connection callback and does nothing else; subclasses override the ones they act
 * on.
 */
open class CustomPeerConnectionObserver : PeerConnection.Observer {

    companion object {
        private val TAG: String = CustomPeerConnectionObserver::class.java.simpleName
    }

    override fun onIceCandidate(iceCandidate: IceCandidate) {
        Log.d(TAG, "onIceCandidate : ${iceCandidate.sdp}")
    }

    override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
        Log.d(TAG, "onIceConnectionChange : $iceConnectionState")
    }
}
