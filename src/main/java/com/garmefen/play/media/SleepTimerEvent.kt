/*
 * Reports the sleep-timer minutes left; isDone is true only when the status is done.
 */
package com.garmefen.play.media

class SleepTimerEvent(val remainingMinutes: Long, private val status: Status) {
    val isDone: Boolean get() = status == Status.done

    enum class Status {
        progress,
        done
    }
}
