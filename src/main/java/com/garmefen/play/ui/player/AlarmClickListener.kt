/*
 * Opens the alarm dialog from the player and applies what the user chooses. Each click builds a
 * new AlarmDialog, seeded with PlayerManager's current alarm state. Saving recolors the alarm
 * button and swaps its icon, copies the fragment's stream onto the state and passes it to
 * PlayerManager.handleAlarm. Cancelling changes nothing.
 */
package com.garmefen.play.ui.player

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garmefen.play.R
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.services.alarm.AlarmState
import com.garmefen.play.ui.UIResources
import unnamed.AlarmDialog

internal class AlarmClickListener(private val fragment: PlayerFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        AlarmDialog().apply {
            alarmState = PlayerManager.instance.alarmState
            listener  = object : AlarmDialog.AlarmDialogListener{
                override fun onSaveAlarm(alarmState: AlarmState) {
                    if (alarmState.isEnabled) {
                        fragment.requireView().findViewById<ImageView>(R.id.alarmBtn).setColorFilter(UIResources.instance.colorA)
                        fragment.requireView().findViewById<ImageView>(R.id.alarmBtn).setImageResource(R.drawable.ic_alarm_active)
                    } else {
                        fragment.requireView().findViewById<ImageView>(R.id.alarmBtn).setColorFilter(UIResources.instance.colorT)
                        fragment.requireView().findViewById<ImageView>(R.id.alarmBtn).setImageResource(R.drawable.ic_alarm)
                    }
                    // The stream id and url are set before handleAlarm so that it receives them.
                    // Both are null when the fragment has no stream.
                    alarmState.streamId = fragment.stream?.id
                    alarmState.streamUrl = fragment.stream?.url
                    PlayerManager.instance.handleAlarm(fragment.requireContext(), alarmState)
                }

                override fun onCancelAlarm() {
                    // Nothing to do
                }
            }
        }.also {
            // The dialog is shown only when the context is an AppCompatActivity, whose support
            // fragment manager hosts it. Otherwise the click shows nothing.
            if (fragment.context is AppCompatActivity) {
                it.show((fragment.context as AppCompatActivity).supportFragmentManager, "alarm_dialog")
            }
        }
    }
}
