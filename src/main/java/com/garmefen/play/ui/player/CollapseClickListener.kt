/*
 * Posts a new TogglePlayerEvent to the UI event bus on every click. The bus's subscribers decide
 * what happens next.
 */
package com.garmefen.play.ui.player

import android.view.View
import com.garmefen.play.data.bus.TogglePlayerEvent
import com.garmefen.play.data.bus.UIEventBus

internal object CollapseClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        UIEventBus.instance.post(TogglePlayerEvent())
    }
}
