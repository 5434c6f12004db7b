/*
 * Click handler for the cast button that does nothing.
 */
package com.garmefen.play.ui.player

import android.view.View

internal object CastClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // NO OP
    }
}
