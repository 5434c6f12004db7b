/*
 * Fills an Anko alert with "go to" choices for the player's stream. The station entry always comes
 * first, and the show entry is added second only when there is no stream or the stream is not
 * live. Picking either entry closes the player first, then posts an event that opens the station
 * or the stream's channel.
 */
package com.garmefen.play.ui.player

import android.content.DialogInterface
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ClosePlayerEvent
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import org.jetbrains.anko.AlertBuilder

internal class GoToDialogFunction(private val fragment: PlayerFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        val goToItems: MutableList<String> = ArrayList()
        goToItems.add(StringsManager.instance.getString(R.string.go_to_station))
        if (fragment.stream == null || !fragment.stream!!.live) {
            goToItems.add(StringsManager.instance.getString(R.string.go_to_show))
        }

        alert.negativeButton(StringsManager.instance.getString(R.string.an_cancel)) {
        }

        // Index 0 is the station. Any other index can only be 1, the show entry, so a live stream
        // never reaches the channel branch.
        alert.items(goToItems) { dialogInterface: DialogInterface, i: Int ->
            // close the player before navigating away
            UIEventBus.instance.post(ClosePlayerEvent())
            // go to the station
            if (i == 0) {
                UIEventBus.instance.post(OpenStationEvent(fragment.stream?.stationID
                        ?: "", !Utils.isVideo(fragment.stream)))
            } else { // go to the source media
                UIEventBus.instance.post(OpenChannelEvent(fragment.stream?.channelId
                        ?: ""))
            }
        }
    }
}
