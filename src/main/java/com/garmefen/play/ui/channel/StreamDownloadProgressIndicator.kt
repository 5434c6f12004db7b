/*
 * Shows a download as a tinted progress bar and switches to a success icon once progress nears
 * completion. Every constructor inflates the layout and tints it through init, so
 * setDownloadProgress can then be called repeatedly with new statuses.
 */
package com.garmefen.play.ui.channel

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.garmefen.play.R
import com.garmefen.play.data.station.DownloadStatus
import com.garmefen.play.ui.UIResources

class StreamDownloadProgressIndicator : RelativeLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super (context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    fun setDownloadProgress(downloadStatus: DownloadStatus) {
        // Visibility is reset on each call, so a lower value after completion shows the progress
        // bar again.
        findViewById<RelativeLayout>(R.id.downloadProgressView).visibility = View.VISIBLE
        findViewById<StreamDownloadIcon>(R.id.downloadSuccess).visibility = View.GONE

        findViewById<ProgressBar>(R.id.downloadProgressBar).progress = downloadStatus.progress

        // Values of 99 or more count as done: 45 shows the bar at 45, while 99 or 100 hides it and
        // shows the success icon.
        if (downloadStatus.progress >= 99) {
            findViewById<RelativeLayout>(R.id.downloadProgressView).visibility = View.GONE
            findViewById<StreamDownloadIcon>(R.id.downloadSuccess).visibility = View.VISIBLE
        }
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.stream_download_progress_indicator, this, true)

        findViewById<ImageView>(R.id.downloadProgressArrow).setColorFilter(UIResources.instance.colorA)
        findViewById<ProgressBar>(R.id.downloadProgressBar).progressDrawable
            .setColorFilter(UIResources.instance.colorA, PorterDuff.Mode.SRC_IN)
    }

}
