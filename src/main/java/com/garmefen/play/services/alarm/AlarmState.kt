/*
 * Mutable holder for one alarm's settings: an enabled flag, seven repeat flags, the alarm date,
 * the repeat calendar days and the stream to play.
 */
package com.garmefen.play.services.alarm

import com.garmefen.play.media.StreamInfo
import java.util.ArrayList
import java.util.Calendar

class AlarmState {
    var isEnabled: Boolean = false
    var repeatDays: BooleanArray = booleanArrayOf(false, false, false, false, false, false, false)
    var alarmDate = Calendar.getInstance()
    var repeatCalendarDays: MutableList<Int>
    var streamId: String? = null
    var streamToPlay: StreamInfo? = null
    var streamUrl: String? = null

    /**
     * Based only on repeatCalendarDays; the repeatDays flags have no effect on it.
     */
    val isRepeat: Boolean
        get() = repeatCalendarDays.size > 0

    init {
        this.repeatCalendarDays = ArrayList()
    }

    /**
     * Resets everything except streamId and streamUrl, which keep their values.
     */
    fun disable() {
        isEnabled = false
        this.repeatDays = booleanArrayOf(false, false, false, false, false, false, false)
        this.alarmDate = Calendar.getInstance()
        this.repeatCalendarDays = ArrayList()
        this.streamToPlay = null
    }

}
