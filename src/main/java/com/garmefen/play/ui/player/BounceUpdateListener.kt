/*
 * Resizes an icon on each frame to the background size times the animator's Float value. For
 * example, 0.5 over a 100 by 80 background gives 50 by 40, truncated by toInt.
 */
package com.garmefen.play.ui.player

import android.animation.ValueAnimator
import android.view.View

internal class BounceUpdateListener(private val icon: View,
                                           private val bgWidth: Float,
                                           private val bgHeight: Float) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Float
        icon.layoutParams.width = (bgWidth * animatedValue).toInt()
        icon.layoutParams.height = (bgHeight * animatedValue).toInt()
        // Editing layoutParams in place does not start a layout pass, so one is requested here.
        icon.requestLayout()
    }
}
