/*
 * Shows a card with the number of downloaded streams that opens the full downloads list when
 * tapped. The constructor inflates, themes, sets texts and shows the starting count of zero.
 * Initialize then subscribes to the download manager's stream list, keeping its size in downloadNr
 * and showing the card only while that size is above zero. In the radio app, initialize hides the
 * card and subscribes to nothing. Clean disposes of the subscription and forgets it.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenAllDownloadedStreamsEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.downloads_card_view.view.*

class DownloadsCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    private var downloadSubscription: Disposable? = null
    // Last list size received; it stays 0 until the first emission.
    private var downloadNr: Int = 0

    val TAG: String = javaClass.simpleName

    init {
        LayoutInflater.from(context).inflate(R.layout.downloads_card_view, this, true)

        applyTheme()
        setupView()
        setupDownloadsCount()
    }

    fun initialize() {
        // Downloads are not offered in the radio app
        if (Common.instance.isZenoRadioApp) {
            card.visibility = View.GONE
            return
        }
        // observeOn moves each emission to the main thread, since the handler changes views.
        downloadSubscription = DownloadManager.instance.downloadedStreams
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                downloadNr = it.size

                // A list of three streams shows the card with "3"; an empty list hides the card
                // and leaves the old number unseen.
                if (downloadNr > 0) {
                    card.visibility = View.VISIBLE
                    setupDownloadsCount()
                } else {
                    card.visibility = View.GONE
                }
            }, {
                // An error ends the subscription, and the card keeps its last visibility.
                Log.e(TAG, "Failed to retrieve downloaded_streams streams", it)
            })
    }

    fun setupView() {
        textDownload.text = StringsManager.instance.getString(R.string.an_downloaded_podcasts)
        card.setOnClickListener { UIEventBus.instance.post(OpenAllDownloadedStreamsEvent()) }
    }

    private fun setupDownloadsCount() {
        numberDownload.text = downloadNr.toString()
    }

    override fun applyTheme() {
        ((numberDownload.background) as GradientDrawable).setColor(UIResources.instance.colorA)
        imageDownload.setColorFilter(
            UIResources.instance.colorA,
            PorterDuff.Mode.SRC_ATOP
        )
        textDownload.setTextColor(
            UIResources.instance.colorT
        )
        card_layout.background.setColorFilter(
            UIResources.instance.colorA,
            PorterDuff.Mode.SRC_IN
        )
        card.setCardBackgroundColor(UIResources.instance.colorB2)
        arrowDownload.setColorFilter(
            UIResources.instance.colorA,
            PorterDuff.Mode.SRC_ATOP
        )
    }

    fun clean() {
        // Stops further updates; clearing the field lets initialize subscribe again.
        downloadSubscription?.dispose()
        downloadSubscription = null
    }
}
