/*
 * Routes UI bus events to the player fragment. A theme change reapplies the theme on the UI thread
 * if the fragment is attached. A play request looks up the stream by id and starts it as an alarm
 * stream. A scroll-up request scrolls the nested scroll view to the top. Other events are ignored.
 */
package com.garmefen.play.ui.player

import com.garmefen.play.R
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.PlayStreamEvent
import com.garmefen.play.data.bus.PlayerScrollUp
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.media.PlayerManager
import io.reactivex.functions.Consumer

internal class UiEventConsumer(private val fragment: PlayerFragment) : Consumer<UIEvent> {
    override fun accept(event: UIEvent) {
        when {
            event is ChangeTheme -> if (fragment.activity != null) {
                fragment.activity!!.runOnUiThread {
                    fragment.applyTheme()
                }
            }
            event is PlayStreamEvent -> {
                // An unknown stream id yields null, and nothing plays.
                fragment.streamById(event.streamId)?.apply {
                    PlayerManager.instance.playAlarmStream(this)
                }
            }
            event is PlayerScrollUp -> {
                fragment.requireView().findViewById<LockableNestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
            }
            else -> {}
        }
    }
}
