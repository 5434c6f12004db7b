/*
 * Specializes StreamEntry for live streams: it hides the podcast logo container at construction,
 * exposes the station logo as the entry's icon, and paints both outer circles with the given start
 * color. customizeUI casts each circle's background to GradientDrawable, so the layout must give
 * them such backgrounds.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.garmefen.play.R

class LiveStreamEntry @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyle: Int = 0) : StreamEntry(context, attrs, defStyle) {

    init {
        findViewById<FrameLayout>(R.id.podcast_logo_container).visibility = View.GONE
    }

    override val icon: ImageView get() {
        return findViewById<ImageView>(R.id.station_logo)
    }

    override fun customizeUI(startColor: Int) {
        (findViewById<View>(R.id.outer_circle_large).background as GradientDrawable).setColor(startColor)

        (findViewById<View>(R.id.outer_circle_small).background as GradientDrawable).setColor(startColor)
    }
}
