/*
 * Pairs a playback command with its target stream and a numeric value that defaults to zero.
 */
package com.garmefen.play.media

class StreamAction(var action: Action, var stream: StreamInfo, var value: Long = 0) {

    enum class Action {
        PLAY, PLAY_CTL, SEEK, FORWARD, BACKWARD, PAUSE, STOP, START_RECORDING, STOP_RECORDING
    }
}
