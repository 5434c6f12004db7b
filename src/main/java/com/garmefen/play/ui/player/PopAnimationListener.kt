/*
 * Restores an icon when its pop animation ends: its translation goes back to the start value and
 * its opacity to full. The given view is enabled again so it accepts input.
 */
package com.garmefen.play.ui.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class PopAnimationListener(private val iconAnim: View,
                               private val startTranslationY: Float,
                               private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        iconAnim.translationY = startTranslationY // reset
        iconAnim.alpha = 1.0f // reset back after the animation
        view.isEnabled = true // re-enable the view
    }
}
