/*
 * Sets the view's background to a top-to-bottom GradientDrawable. The constructor installs a
 * two-colour default, and setGradient replaces the background with a new drawable built from the
 * given colours.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

/**
 * Paints a top to bottom gradient; until setGradient is called it shows the default colours.
 */
class GradientView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr)
{
    companion object {
        /**
         * The start colour is at the top and the end colour at the bottom.
         */
        val defaultStartColor = Color.rgb(0x3B, 0x4A, 0x8C)
        val defaultEndColor = Color.rgb(0x9A, 0xA8, 0xD8)
    }

    init {
        setGradient(intArrayOf(defaultStartColor, defaultEndColor))
    }

    fun setGradient(colors: IntArray) {
        // Colours are laid out in array order from top to bottom.
        background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
    }
}
