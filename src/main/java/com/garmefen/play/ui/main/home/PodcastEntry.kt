/*
 * Displays a podcast in the recent list on top of the shared StreamEntry layout, hiding the
 * station logo and using a PodcastIcon that draws playback as a circular arc. setStream paints the
 * stored progress once, then subscribes to the player's progress events for the same stream. clean
 * must be called to dispose that subscription together with the base class's theme subscription.
 */
package com.garmefen.play.ui.main.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.PlayerManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PodcastEntry @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StreamEntry(context, attrs, defStyleAttr) {
    var progressSubscription: Disposable? = null

    init {
        // This runs after the base init has inflated the layout, so the container already exists
        // here.
        findViewById<FrameLayout>(R.id.station_logo_container).visibility = View.GONE
    }

    override val icon: ImageView
        get() {
            return findViewById(R.id.imageView)
        }

    @SuppressLint("CheckResult")
    override fun setStream(stream: Stream?) {
        super.setStream(stream)
        // stream.progress is a fraction scaled by the duration into a position: for example, 0.25
        // of 120000 gives 30000.
        updateProgress((stream!!.progress * stream.duration).toLong(), stream.duration)
        // Only events for this stream's id, and only while the Realm object is still valid, reach
        // the main thread to redraw the arc.
        progressSubscription = PlayerManager.getInstance().progressEventsSubject
                .filter { stream.isValid && it.stream?.id == stream.id }
                .observeOn(AndroidSchedulers.mainThread()).subscribe { event -> updateProgress(event.position, stream.duration) }
    }

    // Progress is shown as degrees of a full circle
    private fun updateProgress(position: Long, streamDuration: Long) {
        // For example, position 30000 of duration 120000 gives 30000 * 360 / 120000 = 90 degrees.
        findViewById<PodcastIcon>(R.id.streamIcon).progress = position * 360f / streamDuration
    }

    override fun customizeUI(startColor: Int) {
        findViewById<PodcastIcon>(R.id.streamIcon).playColor = startColor
        // The indicator's border is made transparent, so only the arc in the theme's start color
        // shows.
        findViewById<PodcastIcon>(R.id.streamIcon).progressColor = Color.TRANSPARENT
        findViewById<PodcastIcon>(R.id.streamIcon).background = null
    }

    override fun clean() {
        super.clean()
        if (progressSubscription != null) {
            progressSubscription!!.dispose()
            progressSubscription = null
        }
    }
}
