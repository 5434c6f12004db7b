/*
 * Animates onboarding pages while the ViewPager swipes between them: the title fades and slides,
 * and the round icon shrinks and fades. Pages that are fully off-screen or exactly centered are
 * not touched.
 */
package com.garmefen.play.ui.onboarding

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.garmefen.play.R
import kotlin.math.abs

class OnBoardingPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val pageOffset = page.width * position
        val absPos = abs(position)

        if (position <= -1.0f || position >= 1.0f) {
            // Off-screen

        } else if(position == 0.0f) {
            // In-screen (center)

        } else {
            // Mid-transition

            page.findViewById<View>(R.id.title_textView)!!.apply {
                // At position 0.25, alpha is 0.5 and the title moves 0.3 page widths, which is 1.2
                // times the page offset, so it leads the swipe. Alpha reaches 0 at half a page.
                alpha = 1 - 2 * absPos
                translationX = pageOffset * 1.2f
            }

            page.findViewById<View>(R.id.fab_imageView).apply {
                scaleX = 1 - 2 * absPos
                scaleY = 1 - 2 * absPos

                alpha = 1 - 2 * absPos
            }

        }
    }
}
