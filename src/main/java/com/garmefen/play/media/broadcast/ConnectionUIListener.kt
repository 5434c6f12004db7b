package com.garmefen.play.media.broadcast

/**
 * Callbacks for live call connection changes in the UI.
 */
interface ConnectionUIListener {
    /**
     * This function will be called when the live call is connected to room
     */
    fun zenoLiveDidConnect()

    /**
     * This function will be called when the live call is disconnected from room
     */
    fun zenoLiveDidDisconnect()

    /**
     * This function will be called when the call is ended
     */
    fun zenoLiveCallEnded()

}
