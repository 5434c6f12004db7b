/*
 * Shows a video stream in the recent list with a Glide-loaded thumbnail, a name and an optional
 * duration badge. It is a standalone LinearLayout rather than a StreamEntry. setStream binds the
 * stream, refreshes the badge from it and subscribes to ChangeTheme events, which here only
 * recolor the name text. A click records a press on the RECENT screen and hands the stream to the
 * player. clean disposes the subscriptions when the view is released.
 */
package com.garmefen.play.ui.main.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class VideoStreamEntry @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val TAG = VideoStreamEntry::class.java.simpleName

    var currentStream: Stream? = null
    private var streamId: String? = null
    private var subscription: Disposable? = null
    private var uiSubscription: Disposable? = null


    init {
        // Inflation must come before applyTheme, which looks up the name view.
        LayoutInflater.from(context).inflate(R.layout.recent_video_stream, this, true)
        applyTheme()
        addOnCLickListener()
    }

    private fun addOnCLickListener() {
        setOnClickListener {
            // Unlike StreamEntry, this listener does not catch exceptions from tracking or
            // selection.
            if (currentStream != null) {
                StatisticsManager.getInstance().trackStreamPress(currentStream!!, Event.ScreenEnum.RECENT)
                PlayerManager.getInstance().onStreamSelected(currentStream!!)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun setStream(stream: Stream?, showDuration: Boolean = false) {
        currentStream = stream
        streamId = stream?.id

        if (stream != null) {
            // The logo URL is loaded as given, without the circle crop used by the other entries.
            Glide.with(findViewById<ImageView>(R.id.station_logo)).load(stream.logo).into(findViewById<ImageView>(R.id.station_logo))
            findViewById<TextView>(R.id.name).text = stream.name
            findViewById<TextView>(R.id.name).visibility = View.VISIBLE
        } else
            findViewById<TextView>(R.id.name).visibility = View.GONE
        // This must run after currentStream is set, since refreshDuration reads the field rather
        // than the argument.
        refreshDuration(showDuration)
        uiSubscription = UIEventBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe {

            if (it is ChangeTheme) applyTheme()
        }
    }

    private fun refreshDuration(showDuration: Boolean) {
        // The badge shows only when requested and a stream is bound. Live streams get a red card
        // with the uppercase localized live string; other streams show their formatted duration.
        if (showDuration && currentStream != null) {
            findViewById<CardView>(R.id.duration_cardView).visibility = View.VISIBLE
            if (currentStream!!.live) {
                findViewById<CardView>(R.id.duration_cardView).setCardBackgroundColor(Color.RED)
                findViewById<TextView>(R.id.duration_textView).text = StringsManager.getInstance().getString(R.string.an_live).toUpperCase()
            } else {
                // An alpha of 0x99 on black is about 60% opaque, giving the duration text a dark
                // translucent backing.
                findViewById<CardView>(R.id.duration_cardView).setCardBackgroundColor(Color.parseColor("#99000000"))
                findViewById<TextView>(R.id.duration_textView).text = Utils.formatStreamDuration(false, currentStream!!.duration)
            }
        } else
            findViewById<CardView>(R.id.duration_cardView)?.visibility = View.GONE
    }

    fun clean() {
        if (subscription != null) {
            subscription!!.dispose()
            subscription = null
        }
        uiSubscription?.dispose()
        uiSubscription = null
    }

    fun applyTheme() {
        findViewById<TextView>(R.id.name).setTextColor(UIResources.getInstance().colorT)
    }
}
