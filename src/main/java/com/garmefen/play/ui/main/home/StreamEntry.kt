/*
 * Base class for a clickable recent-list entry. It inflates the recent_stream layout, shows a
 * stream's logo and name, and repaints a gradient background whenever the UI event bus emits
 * ChangeTheme. Subclasses supply the image view used for the logo and finish theming in
 * customizeUI, which applyTheme calls with the start color. setStream opens the theme subscription
 * and clean disposes it.
 */
package com.garmefen.play.ui.main.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

abstract class StreamEntry @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val TAG = PodcastEntry::class.java.simpleName
    var currentStream: Stream? = null
    private var streamId: String? = null
    private var uiSubscription: Disposable? = null

    abstract val icon: ImageView

    init {
        // The layout must be inflated before applyTheme, which looks up the name and background
        // views. customizeUI also runs here, before any subclass initializer.
        LayoutInflater.from(context).inflate(R.layout.recent_stream, this, true)
        applyTheme()
        addOnCLickListener()
    }

    private fun addOnCLickListener() {
        setOnClickListener {
            // Any Throwable from statistics or player selection is caught and dropped, so a click
            // never propagates an exception.
            try {
                if (currentStream != null) {
                    StatisticsManager.getInstance().trackStreamPress(currentStream!!, Event.ScreenEnum.RECENT)
                    PlayerManager.getInstance().onStreamSelected(currentStream!!)
                }
            } catch (t: Throwable) {
            }
        }
    }

    @SuppressLint("CheckResult")
    open fun setStream(stream: Stream?) {
        currentStream = stream
        streamId = stream?.id

        if (stream != null) {
            // The logo goes through loadLogoImage, so the subclass's icon decides where it is
            // drawn.
            loadLogoImage(stream.logo!!)
            findViewById<TextView>(R.id.name).text = stream.name
            findViewById<TextView>(R.id.name).visibility = View.VISIBLE
        } else
            findViewById<TextView>(R.id.name).visibility = View.GONE
        uiSubscription = UIEventBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe { event -> if (event is ChangeTheme) applyTheme() }
    }

    open fun loadLogoImage(url: String) {
        GlideManager.getGlide(context, url).circleCrop().into(icon)
    }

    open fun clean() {
        if (uiSubscription != null) {
            uiSubscription!!.dispose()
            uiSubscription = null
        }
    }

    fun applyTheme() {
        findViewById<TextView>(R.id.name).setTextColor(UIResources.getInstance().colorT)
        val startColor = UIResources.getInstance().colorB2
        // An alpha of 60 out of 255 makes the end color about 24% opaque, so the gradient fades
        // from bottom-left to top-right.
        val endColor = ColorUtils.setAlphaComponent(UIResources.getInstance().colorB2, 60)
        findViewById<View>(R.id.bg).background = GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(startColor, endColor))
        customizeUI(startColor)
    }

    abstract fun customizeUI(startColor: Int)

}
