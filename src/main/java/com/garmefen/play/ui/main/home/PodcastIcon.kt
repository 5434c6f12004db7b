/*
 * Builds a circular icon from the podcast_icon layout over a white circle tinted with the theme
 * color, and forwards property writes to its child views. The color and progress setters pass
 * straight to the StreamProgressIndicator. Assigning a stream loads its logo, circle-cropped, into
 * the image view.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.channel.StreamProgressIndicator
import com.garmefen.play.ui.views.Themable

class PodcastIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Themable {

    var progress: Float = 0.toFloat()
        set(value) {
            findViewById<StreamProgressIndicator>(R.id.progressIndicator).progress = value
        }

    var playColor: Int = 0
        set(value) {
            // playColor becomes the indicator's progressColor, and progressColor below becomes its
            // borderColor.
            findViewById<StreamProgressIndicator>(R.id.progressIndicator).progressColor = value
        }

    var progressColor: Int = 0
        set(value) {
            findViewById<StreamProgressIndicator>(R.id.progressIndicator).borderColor = value
        }

    var stream: Stream? = null
        set(value) {
            GlideManager.getGlide(context, value?.logo).circleCrop().into(findViewById<ImageView>(R.id.imageView))
        }

    init {
        // Inflating first makes the child views exist before any setter looks them up.
        LayoutInflater.from(context).inflate(R.layout.podcast_icon, this, true)
        setBackgroundResource(R.drawable.white_circle)
        applyTheme()
    }

    override fun applyTheme() {
        // SRC_ATOP tints only the opaque pixels of the white circle. The safe call skips tinting
        // once the background has been removed.
        background?.setColorFilter(UIResources.getInstance().colorB2, PorterDuff.Mode.SRC_ATOP)
    }

    enum class State {
        PLAYING,
        LOADING,
        PAUSED
    }
}
