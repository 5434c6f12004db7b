/*
 * Click handler that pauses the shared PlayerManager if it is playing and resumes it in every
 * other case.
 */
package com.garmefen.play.ui.player

import android.view.View
import com.garmefen.play.media.PlayerManager

internal object PlayPauseClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        if (PlayerManager.instance.isPlaying)
            PlayerManager.instance.pause()
        else
            PlayerManager.instance.resume()
    }
}
