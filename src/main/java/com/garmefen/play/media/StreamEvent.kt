/*
 * Reports a stream's playback state with a time and a position that defaults to zero.
 */
package com.garmefen.play.media

class StreamEvent(val stream: StreamInfo?, var state: State, var time: Long, var position: Long = 0) {

    enum class State {
        PAUSED, ERROR, STARTED, PREPARING, NONE, STOPPED, END, SEEK
    }
}
