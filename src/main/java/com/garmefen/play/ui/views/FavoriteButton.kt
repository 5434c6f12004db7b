/*
 * A two-state follow button view: it inflates a layout with a label, a faint solid background, a
 * border view and a reveal overlay, then switches the label's text, icon and border between a
 * checked and an unchecked look. setIsChecked stores the state and either applies that look at
 * once through updateToChecked or updateToUnChecked, or posts a circular-reveal animation on the
 * overlay that applies the look when it ends. Colors come from UIResources and label text from
 * StringsManager. applyTheme repaints the theme colors and then reapplies the stored state without
 * animation.
 */
package com.garmefen.play.ui.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

class FavoriteButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), Themable {

    /**
     * Current state; applyTheme reads it back so a repaint keeps the button checked or unchecked.
     */
    private var isChecked: Boolean = false
    /**
     * While true, setIsChecked always takes the immediate path, whatever the caller passes.
     */
    private var disableAnimation: Boolean = true
    /**
     * The four resource ids are read on each update, so a new value shows only after the next
     * setIsChecked or applyTheme call.
     */
    var enabledStringResId: Int = R.string.an_following
    var disabledStringResId: Int = R.string.an_follow
    var enabledDrawableResId: Int = R.drawable.zn_new_favorite_no_padding
    var disabledDrawableResId: Int = R.drawable.zn_new_favorite_no_padding

    /**
     * Inflation must come first, because applyTheme and the update methods look up the child views
     * by id.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.favorite_button, this, true)
        applyTheme()
        findViewById<View>(R.id.solidBackground_view)?.alpha = 0.05f
        setIsChecked(false, false)
    }

    /**
     * The state is stored before any visual work, so a later applyTheme reuses it even if an
     * animation is still running.
     */
    fun setIsChecked(isChecked: Boolean, withAnimation: Boolean = true) {
        this.isChecked = isChecked

        // Circular reveal needs API 21 (Lollipop), so older devices, callers passing false, and
        // the disabled flag all jump straight to the final look.
        if (disableAnimation || !withAnimation || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (isChecked) updateToChecked() else updateToUnChecked()
            return
        }

        // Posting runs the reveal after the pending layout pass, when the overlay and border views
        // have measured sizes.
        findViewById<View>(R.id.revealBackground_view)?.clearAnimation()
        findViewById<View>(R.id.revealBackground_view)?.post {
            if (isChecked) startCheckAnimation()
            else startUnCheckAnimation()
        }

    }

    /**
     * Grows a 60%-alpha overlay tinted with colorA from the center, applies the checked look under
     * it, then fades the overlay out and hides it.
     */
    private fun startCheckAnimation() {

        findViewById<View>(R.id.revealBackground_view).background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
        findViewById<View>(R.id.revealBackground_view).alpha = 0.6f
        findViewById<View>(R.id.revealBackground_view).visibility = View.VISIBLE
        findViewById<View>(R.id.revealBackground_view).bringToFront()

        // The circle's center is the middle of the border view: a 200x80 view gives (100, 40).
        val cx = findViewById<View>(R.id.strokeBackground_view).measuredWidth / 2
        val cy = findViewById<View>(R.id.strokeBackground_view).measuredHeight / 2

        // Half the overlay's larger side: for a 200x80 overlay the radius grows from 0 to 100.
        val finalRadius = Math.max(findViewById<View>(R.id.revealBackground_view).width, findViewById<View>(R.id.revealBackground_view).height) / 2f

        val anim = ViewAnimationUtils.createCircularReveal(findViewById<View>(R.id.revealBackground_view), cx, cy, 0f, finalRadius)
        anim?.interpolator = DecelerateInterpolator()
        anim?.duration = 320
        anim?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                updateToChecked()
                // The fade to alpha 0 takes ANIMATION_DURATION_OUT; the end action then sets
                // INVISIBLE so the overlay stops covering the label.
                findViewById<View>(R.id.revealBackground_view).animate().alpha(0f).setDuration(ANIMATION_DURATION_OUT).setInterpolator(AccelerateInterpolator()).withEndAction {
                    findViewById<View>(R.id.revealBackground_view).visibility = View.INVISIBLE } .start()
            }
        })
        anim?.start()
    }

    /**
     * Runs in two stages: an opaque overlay grows over 160 ms, the unchecked look is swapped in
     * under it, and then the circle shrinks back to nothing.
     */
    private fun startUnCheckAnimation() {

        findViewById<View>(R.id.revealBackground_view).background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
        findViewById<View>(R.id.revealBackground_view).alpha = 1f
        findViewById<View>(R.id.revealBackground_view).visibility = View.VISIBLE
        findViewById<View>(R.id.revealBackground_view).bringToFront()

        val cx = findViewById<View>(R.id.strokeBackground_view).measuredWidth / 2
        val cy = findViewById<View>(R.id.strokeBackground_view).measuredHeight / 2

        val finalRadius = Math.max(findViewById<View>(R.id.revealBackground_view).width, findViewById<View>(R.id.revealBackground_view).height) / 2f

        val anim = ViewAnimationUtils.createCircularReveal(findViewById<View>(R.id.revealBackground_view), cx, cy, 0f, finalRadius)
        anim?.duration = ANIMATION_DURATION_OUT
        anim?.interpolator = DecelerateInterpolator()
        anim?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                updateToUnChecked()

                // The shrink starts at half the overlay's measured width, not at the larger side
                // used while growing.
                val anim = ViewAnimationUtils.createCircularReveal(findViewById<View>(R.id.revealBackground_view), cx, cy, findViewById<View>(R.id.revealBackground_view).measuredWidth / 2f, 0f)
                anim?.interpolator = AccelerateInterpolator()
                anim?.duration = ANIMATION_DURATION_IN
                anim?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<View>(R.id.revealBackground_view).visibility = View.INVISIBLE
                    }
                })
                anim?.start()
            }
        })
        anim?.start()
    }


    internal fun updateToChecked() {

        // The !! throws if the drawable id does not resolve; mutate() keeps the color filter set
        // below off other users of the same drawable.
        val drawable = ContextCompat.getDrawable(findViewById<TextView>(R.id.favorite_textView).context, enabledDrawableResId)!!
        val favoriteIcon = drawable.mutate()
        findViewById<TextView>(R.id.favorite_textView).setCompoundDrawablesWithIntrinsicBounds(favoriteIcon,null,null,null)
        findViewById<TextView>(R.id.favorite_textView).text = StringsManager.getInstance().getString(enabledStringResId)
        findViewById<View>(R.id.strokeBackground_view)?.setBackgroundResource(R.drawable.station_page_favorite_btn_border)
        // The border is tinted with colorA, the same color as the checked icon.
        findViewById<View>(R.id.strokeBackground_view)?.background?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
        (findViewById<TextView>(R.id.favorite_textView).compoundDrawables[0]).setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
    }

    internal fun updateToUnChecked() {

        val drawable = ContextCompat.getDrawable(findViewById<TextView>(R.id.favorite_textView).context, disabledDrawableResId)!!
        val favoriteIcon = drawable.mutate()
        findViewById<TextView>(R.id.favorite_textView).setCompoundDrawablesWithIntrinsicBounds(favoriteIcon,null,null,null)
        findViewById<TextView>(R.id.favorite_textView).text = StringsManager.getInstance().getString(disabledStringResId)
        // An id of 0 removes the border background entirely.
        findViewById<View>(R.id.strokeBackground_view).setBackgroundResource(0)
        (findViewById<TextView>(R.id.favorite_textView).compoundDrawables[0]).setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
    }


    /**
     * Sets the label and solid background to colorT, then reapplies the state so the icon and
     * border pick up the current colors.
     */
    override fun applyTheme() {
        findViewById<TextView>(R.id.favorite_textView).setTextColor(UIResources.getInstance().colorT)
        findViewById<View>(R.id.solidBackground_view).background.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        setIsChecked(isChecked, false)
    }

    companion object {

        /**
         * Durations are in milliseconds. The check reveal uses a literal 320 instead.
         */
        private const val ANIMATION_DURATION_IN: Long = 160
        private const val ANIMATION_DURATION_OUT: Long = 160
    }
}
