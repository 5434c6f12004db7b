/*
 * Handles an alarm broadcast by reading the streamId and streamUrl extras and logging both. If
 * streamId is present, it posts a PlayStreamEvent with that id on the UI event bus; the URL is
 * only logged.
 */
package com.garmefen.play.services.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.garmefen.play.data.bus.PlayStreamEvent
import com.garmefen.play.data.bus.UIEventBus

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        val streamId = intent.getStringExtra("streamId")
        val streamUrl = intent.getStringExtra("streamUrl")
        Log.i(TAG, "Alarm is triggered for streamId:$streamId and streamUrl: $streamUrl")

        // isEmpty is true for both null and "", so the !! below never throws.
        if (!TextUtils.isEmpty(streamId)) {
            UIEventBus.getInstance().post(PlayStreamEvent(streamId!!));
        }


    }

    companion object {

        private val TAG = AlarmReceiver::class.java.simpleName
    }

}
