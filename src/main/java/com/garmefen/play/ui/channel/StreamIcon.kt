/*
 * Draws one stream's button: a circular background tinted by the theme, the logo cropped to a
 * circle, a StreamProgressIndicator ring and a play or pause icon. Callers push state in:
 * setStream loads the logo, setState switches the spinner and the icon, and setProgress and the
 * color setters forward values to the ring. setHideImage must come before setStream, because
 * setStream loads the logo only while the image view is visible.
 */
package com.garmefen.play.ui.channel

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable

/**
 * A stream's round logo inside its progress ring, with a play or pause sign over it, or a spinner
 * while the stream is preparing. setHideImage(true) leaves out the logo.
 */
class StreamIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Themable {

    /**
     * Inflates into this FrameLayout itself (attach is true), so the ids looked up later are its
     * own children; the theme tint is applied here once and again on each applyTheme.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.stream_icon, this, true)
        setBackgroundResource(R.drawable.white_circle)
        applyTheme()
    }

    fun setStream(stream: Stream) {
        if (findViewById<ImageView>(R.id.imageView).visibility == View.VISIBLE) {
            GlideManager.getGlide(context, stream.logo).circleCrop().into(findViewById<ImageView>(R.id.imageView))
        }
    }

    fun setHideImage(hide: Boolean) {
        findViewById<ImageView>(R.id.imageView).visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Only PREPARING shows the spinner and only STARTED shows the pause icon; any other state
     * shows the play icon with no spinner.
     */
    fun setState(state: StreamEvent.State) {
        findViewById<View>(R.id.loading).visibility = if (state == StreamEvent.State.PREPARING) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.playIcon).setImageResource(
                if (state == StreamEvent.State.STARTED) R.drawable.zn_player_pause else R.drawable.zn_player_play)
    }

    /**
     * Degrees of the ring, 0 to 360.
     */
    fun setProgress(progress: Float) {
        findViewById<StreamProgressIndicator>(R.id.progressIndicator).progress = progress
    }

    /**
     * The play color tints both the played arc of the ring and the icon.
     */
    fun setPlayColor(color: Int) {
        findViewById<StreamProgressIndicator>(R.id.progressIndicator).progressColor = color
        findViewById<ImageView>(R.id.playIcon).setColorFilter(color)
    }

    /**
     * Sets the ring's background track (borderColor), not the played arc.
     */
    fun setProgressColor(color: Int) {
        findViewById<StreamProgressIndicator>(R.id.progressIndicator).borderColor = color
    }

    override fun applyTheme() {
        // SRC_ATOP keeps the circle shape of white_circle and replaces its color with colorB2;
        // when there is no background, nothing is tinted.
        background?.setColorFilter(UIResources.getInstance().colorB2, PorterDuff.Mode.SRC_ATOP)
    }
}
