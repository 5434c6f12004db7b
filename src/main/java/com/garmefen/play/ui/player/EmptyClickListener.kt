package com.garmefen.play.ui.player

import android.view.View

/**
 * Used where a click must be consumed without any action.
 */
internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // NO OP
    }
}
