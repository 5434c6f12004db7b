/*
 * Times named sections with SystemClock.elapsedRealtime, logging each call. Start times sit in a
 * map keyed by name. Every method is synchronized, so threads can share the single companion
 * instance.
 */
package com.garmefen.play

import android.os.SystemClock
import android.util.Log
import java.util.HashMap

class Profiler {
    private val t0Map: HashMap<String, Long> = HashMap()

    @Synchronized
    fun start(name: String) {
        Log.d(TAG, "start $name")
        // Starting a name again overwrites its earlier start time.
        t0Map[name] = SystemClock.elapsedRealtime()
    }

    @Synchronized
    fun end(name: String): Long {
        val t0 = t0Map[name]
        if (t0 == null) {
            Log.e(TAG, "$name not started")
            // Returns -1 when there is no pending start, including after end or stop has already
            // removed the name.
            return -1
        }
        val dt = SystemClock.elapsedRealtime() - t0
        Log.d(TAG, "end $name: $dt")
        t0Map.remove(name)
        return dt
    }

    @Synchronized
    fun stop(name: String) {
        Log.d(TAG, "stop $name")
        t0Map.remove(name)
    }

    companion object {
        private val TAG = Profiler::class.java.simpleName
        val instance = Profiler()
        @JvmName("instanceOf") fun getInstance() = instance
    }
}
