/*
 * Toggles playback on click: pauses PlayerManager when it reports playing, and resumes it
 * otherwise.
 */
package com.garmefen.play.ui.player

import android.view.View
import com.garmefen.play.media.PlayerManager

internal object PlayPauseAltClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        if (PlayerManager.instance.isPlaying)
            PlayerManager.instance.pause()
        else
            PlayerManager.instance.resume()
    }
}
