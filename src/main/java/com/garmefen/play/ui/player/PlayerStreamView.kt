/*
 * Shows one stream as a row in the player's list and keeps the row current while it is bound.
 * PlayerStreamView inflates the row layout into itself and passes all binding to its nested
 * ViewHolder; setStream copies the view's screen into the holder and calls bindStream. bindStream
 * fills the static fields, then subscribes to player state, playback progress, download status and
 * theme changes; the first three are tied to the bound stream and all deliver on the main thread.
 * Clicks report to PlayerManager, StatisticsManager or UIEventBus. clean runs before each
 * rebinding and on detach, so no subscription outlives the row's binding.
 */
package com.garmefen.play.ui.player

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.DeleteDownloadEvent
import com.garmefen.play.data.bus.PlayerScrollUp
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.StartDownloadEvent
import com.garmefen.play.data.bus.StopDownloadEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.DownloadStatus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.isDownloadable
import com.garmefen.play.ui.channel.StreamDownloadProgressIndicator
import com.garmefen.play.ui.channel.StreamIcon
import com.garmefen.play.ui.channel.StreamView
import com.garmefen.play.ui.channel.StreamWrapper
import com.garmefen.play.ui.views.Themable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PlayerStreamView @JvmOverloads constructor(context: Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    /**
     * Takes StreamView's simple name, so this view logs under that tag.
     */
    val TAG: String = StreamView::class.java.simpleName

    /**
     * Only setStream reads this, copying it into the holder; set it before setStream so the
     * statistics calls use it.
     */
    var screen: Event.ScreenEnum = Event.ScreenEnum.PLAYLIST

    init {
        // Inflates with attachToRoot true, so the layout's children become children of this view.
        // This must run before viewHolder is built and themed, because Kotlin runs initializers in
        // declaration order and applyTheme looks those children up.
        LayoutInflater.from(context).inflate(R.layout.player_stream_list_entry, this, true)
    }

    /**
     * The holder wraps this view itself, so every itemView.findViewById call searches the layout
     * inflated above.
     */
    val viewHolder = ViewHolder(this)

    init {
        viewHolder.applyTheme()
    }

    /**
     * The holder's screen is updated here only, so a later change to screen takes effect at the
     * next setStream.
     */
    fun setStream(stream:Stream) {
        viewHolder.screen = screen
        viewHolder.bindStream(StreamWrapper(stream))
    }

    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    // A row leaves the window when its list is rebuilt or the player's view goes, so its
    // subscriptions end with it.
    override fun onDetachedFromWindow() {
        // After detach the row has no live subscriptions; it shows fresh state again only once
        // setStream binds it anew.
        viewHolder.clean()
        super.onDetachedFromWindow()
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            val TAG = StreamView::class.simpleName
        }

        private var statusSubscription: Disposable? = null
        private var uiDisposable: Disposable? = null
        /**
         * Divisor in updateProgress. Progress events carry only a position, so the bound stream's
         * duration is kept here to scale them.
         */
        private var streamDuration:Long = 0
        private var progressSubscription: Disposable? = null
        private var isVideo = false

        private var downloadStatusSubscription: Disposable? = null

        var screen: Event.ScreenEnum = Event.ScreenEnum.PLAYLIST
        /**
         * The subscription filters read this field on every event instead of capturing it, so
         * events for a previously bound stream are dropped as soon as it changes.
         */
        var streamId:String? = null

        fun bindStream(streamWrapper: StreamWrapper) {
            val stream = streamWrapper.stream
            // Video rows show the thumbnail and play overlays and hide the StreamIcon; other rows
            // do the reverse.
            isVideo = Utils.isVideo(stream)
            if (isVideo) {
                // With no logo, no thumbnail load is started.
                stream.logo?.let { logo ->
                    Glide.with(itemView).load(logo)
                        .into(itemView.findViewById<View>(R.id.video_thumbnail) as ImageView)
                }
                itemView.findViewById<ImageView>(R.id.video_thumbnail)?.visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.playCircle)?.visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.playSimple)?.visibility = View.VISIBLE
                itemView.findViewById<StreamIcon>(R.id.streamIcon)?.visibility = View.GONE

            } else {
                itemView.findViewById<ImageView>(R.id.video_thumbnail)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.playCircle)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.playSimple)?.visibility = View.GONE
                itemView.findViewById<StreamIcon>(R.id.streamIcon)?.visibility = View.VISIBLE

            }

            (itemView.findViewById(R.id.title) as TextView).text = stream.name

            // The icon is configured even for video rows, where it is hidden, since progress and
            // state updates still target it.
            itemView.findViewById<StreamIcon>(R.id.streamIcon).apply {
                setHideImage(true)
                setStream(stream)
            }

            // The short date is used both as the subtitle and, through whether it is blank, as the
            // flag telling formatStreamDuration whether a date precedes the duration.
            val localizedShortDate = DateUtil.getLocalizedShortDate(stream.date)
            itemView.findViewById<TextView>(R.id.subtitle)
                .setTextColor(if (DateUtil.isRecent(stream.date)) UIResources.instance.colorA else UIResources.instance.colorG);
            (itemView.findViewById(R.id.subtitle) as TextView).text = localizedShortDate
            (itemView.findViewById(R.id.duration) as TextView).text = Utils.formatStreamDuration(!localizedShortDate.isBlank(),stream.duration);

            (itemView.findViewById(R.id.streamPremiumLabel) as ImageView) .visibility =
                if (ProfileManager.instance.showPremiumLabel(stream.premiumContent)) View.VISIBLE else View.GONE

            (itemView.findViewById(R.id.premium) as TextView).visibility =
                (if (!ProfileManager.instance.showPremiumLabel(stream.premiumContent)) View.GONE else View.VISIBLE)

            // Both fields are set before clean() and the new subscriptions, so the filters and
            // progress scaling already see the new stream. clean drops the previous binding's
            // subscriptions, so a reused row never holds two sets.
            streamId = stream.id
            streamDuration = stream.duration
            clean()

            // Player state changes for this stream only drive the StreamIcon's state.
            statusSubscription = PlayerManager.instance.subscribeToStreamEvents().filter { it.stream?.id == streamId }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { streamEvent ->
                    Log.d(TAG, "setState " +  streamEvent.state.name)
                    itemView.findViewById<StreamIcon>(R.id.streamIcon).setState(streamEvent.state)

                }

            // Each position is turned into an arc angle by updateProgress.
            progressSubscription = PlayerManager.instance.progressEventsSubject.filter { it.stream?.id == streamId }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{progressEvent -> updateProgress(progressEvent.position)}


            // One listener serves the icon, thumbnail and play circle: it selects the stream in
            // the player, records the press for this screen and asks the list to scroll up.
            val listener: View.OnClickListener = View.OnClickListener {
                PlayerManager.instance.onStreamSelected(stream)
                StatisticsManager.instance.trackStreamPress(stream, screen);
                UIEventBus.instance.post(PlayerScrollUp())
            }
            itemView.findViewById<StreamIcon>(R.id.streamIcon).setOnClickListener(listener)
            itemView.findViewById<ImageView>(R.id.video_thumbnail).setOnClickListener(listener)
            itemView.findViewById<ImageView>(R.id.playCircle).setOnClickListener(listener)

            // Only posts a request; the buttons change when the download status observable later
            // reports the new state.
            itemView.findViewById<ImageView>(R.id.download).setOnClickListener {
                // this.screen is the holder's screen, copied from the view's on each setStream.
                StatisticsManager.instance.trackDownloadStream(stream, this.screen);
                UIEventBus.instance.post(StartDownloadEvent(stream))
            }

            // The indicator and the menu button share one listener factory, so both open the same
            // actions menu.
            itemView.findViewById<StreamDownloadProgressIndicator>(R.id.streamProgressDownloadIndicator).setOnClickListener(getOnCLickListener(stream))
            itemView.findViewById<ImageView>(R.id.menu).setOnClickListener(getOnCLickListener(stream))

            // A theme change recolors this row in place.
            uiDisposable = UIEventBus.instance.observeEvents(ChangeTheme::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { applyTheme() }

            // Applies the current status at once instead of waiting for the observable's first
            // emission.
            updateDownloadProgress(stream,DownloadManager.instance.getStreamDownloadStatusProgress(stream))
            // The observable must be non-null here, since !! throws otherwise. Errors are logged
            // and end this subscription.
            downloadStatusSubscription = DownloadManager.instance.downloadStatusObservable(stream)!!.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ downloadStatus -> updateDownloadProgress(stream, downloadStatus) },
                { e -> Log.e(TAG, "Failed to retrieve download status for stream:" + stream.id, e)
            })

            // Runs after the initial updateDownloadProgress and resets the same three views, so
            // its choice is what shows until the observable next delivers a status on the main
            // thread.
            renderDownloadProgress(stream)
            Log.d(TAG, "stream=" + stream.id + " progress=" + stream.progress)
            // Example: progress 0.5 and duration 120 give position 60, which updateProgress turns
            // into 180 degrees.
            updateProgress((stream.progress * stream.duration).toLong())
            applyTheme()
        }

        /**
         * Builds a new popup on every click, anchored below the clicked view.
         */
        private fun getOnCLickListener(stream:Stream): View.OnClickListener = View.OnClickListener {
            var streamActionsMenu = PopupMenu(
                itemView.context,
                it,
                Gravity.BOTTOM,
                0,
                R.style.StreamActionsMenu
            );
            streamActionsMenu.menuInflater.inflate(R.menu.menu_stream_actions, streamActionsMenu.menu);

            // Both flags are read at click time, so the menu reflects the download state when it
            // opens.
            val isDownloaded = DownloadManager.instance.isStreamDownloaded(stream)
            val isDownloading = DownloadManager.instance.isStreamDownloading(stream)

            streamActionsMenu.menu.findItem(R.id.stop_download).title =
                StringsManager.instance.getString(R.string.an_cancel_download)
            streamActionsMenu.menu.findItem(R.id.delete).title =
                StringsManager.instance.getString(R.string.an_remove_download)
            streamActionsMenu.menu.findItem(R.id.share).title = StringsManager.instance.getString(R.string.an_share)

            // Downloaded takes priority, so a stream reported as both shows only delete. Other
            // items keep the visibility set in the menu resource.
            if (isDownloaded) {
                streamActionsMenu.menu.findItem(R.id.delete).isVisible = true
            } else if (isDownloading) {
                streamActionsMenu.menu.findItem(R.id.stop_download).isVisible = true
            }

            // Each action is passed on as a UIEventBus event; share and delete are also recorded
            // in statistics, stop is not.
            streamActionsMenu.setOnMenuItemClickListener { item ->
                val id = item.itemId
                if (id == R.id.share) {
                    StatisticsManager.instance.trackShareStream(stream, this.screen);
                    UIEventBus.instance.post(ShareEvent(stream));
                } else if (id == R.id.stop_download) {
                    UIEventBus.instance.post(StopDownloadEvent(stream))
                } else if (id == R.id.delete) {
                    StatisticsManager.instance.trackDeleteDownloadedStream(stream, this.screen);
                    UIEventBus.instance.post(DeleteDownloadEvent(stream))
                }
                // Returning false reports the click as not handled by this listener.
                false
            }
            streamActionsMenu.show()
        }

        /**
         * Maps position onto a 360-degree arc, so position and streamDuration must share a unit.
         * Example: 30 of 120 gives 90. This is float division, so a zero duration gives NaN or
         * Infinity, never an exception.
         */
        private fun updateProgress(position: Long) {
            itemView.findViewById<StreamIcon>(R.id.streamIcon).setProgress((position*360f)/streamDuration)
        }

        /**
         * Status values other than these three change nothing in the when; the downloadable check
         * below still applies.
         */
        private fun updateDownloadProgress(stream:Stream, downloadStatus: DownloadStatus) {
            when(downloadStatus.status) {
                DownloadStatus.Status.DOWNLOADED -> {
                    itemView.findViewById<StreamDownloadProgressIndicator>(R.id.streamProgressDownloadIndicator).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.menu).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.download).visibility = View.GONE
                }
                DownloadStatus.Status.NOT_DOWNLOADED -> {
                    itemView.findViewById<StreamDownloadProgressIndicator>(R.id.streamProgressDownloadIndicator).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.menu).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.download).visibility = View.VISIBLE
                }

                DownloadStatus.Status.DOWNLOADING -> {
                    // Progress is set before the indicator is shown, so it first appears with the
                    // current value.
                    itemView.findViewById<StreamDownloadProgressIndicator>(R.id.streamProgressDownloadIndicator).setDownloadProgress(downloadStatus);
                    itemView.findViewById<ImageView>(R.id.menu).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.download).visibility = View.GONE
                    itemView.findViewById<View?>(R.id.streamProgressDownloadIndicator)?.visibility = View.VISIBLE
                }
            }

            // Runs last and overrides the status branch: a stream that cannot be downloaded always
            // shows only the menu.
            if (!stream.isDownloadable()) {
                itemView.findViewById<ImageView>(R.id.menu)?.visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.download)?.visibility = View.GONE
                itemView.findViewById<View?>(R.id.streamProgressDownloadIndicator)?.visibility = View.GONE
            }
        }

        /**
         * Decides the buttons from the downloadable and downloaded flags alone; a stream still
         * downloading gets the download button here.
         */
        private fun renderDownloadProgress(
            stream: Stream
        ) {


            // All three start hidden, so each branch below only has to show what it needs.
            itemView.findViewById<ImageView>(R.id.menu).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.download).visibility = View.GONE
            itemView.findViewById<StreamDownloadProgressIndicator>(R.id.streamProgressDownloadIndicator).visibility =
                View.GONE

            if (stream.isDownloadable()) {
                // set download option
                if (DownloadManager.instance.isStreamDownloaded(stream)) {
                    itemView.findViewById<ImageView>(R.id.menu).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.menu).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.download).visibility = View.VISIBLE
                }
            } else {
                itemView.findViewById<ImageView>(R.id.menu)?.visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.download)?.visibility = View.GONE
                itemView.findViewById<View?>(R.id.streamProgressDownloadIndicator)?.visibility = View.GONE
            }
        }


        /**
         * Reads colors from UIResources on each call, so it picks up whatever theme is current;
         * bindStream and the ChangeTheme subscription both call it.
         */
        fun applyTheme() {
            itemView.findViewById<TextView>(R.id.title).setTextColor(UIResources.instance.colorT);
            // SRC_IN replaces the background drawable's color with colorB2 and keeps its shape.
            itemView.findViewById<ConstraintLayout>(R.id.description_layout).background.setColorFilter(
                UIResources.instance.colorB2,
                PorterDuff.Mode.SRC_IN
            );
            itemView.findViewById<StreamIcon>(R.id.streamIcon).apply {
                setPlayColor(UIResources.instance.colorA)
                setProgressColor(UIResources.instance.colorG)
                applyTheme();

            }
            itemView.findViewById<ImageView>(R.id.menu).setColorFilter(UIResources.instance.colorG);
            itemView.findViewById<TextView>(R.id.duration).setTextColor(UIResources.instance.colorG);
            itemView.findViewById<ImageView>(R.id.download).setColorFilter(
                UIResources.instance.colorT,
                PorterDuff.Mode.SRC_IN
            );
            // Uses a safe call, so the layout may have no playCircle here.
            itemView.findViewById<ImageView>(R.id.playCircle)?.setColorFilter(UIResources.instance.colorA)
        }


        /**
         * Each subscription is disposed and cleared, so calling this again, or before any bind,
         * does nothing harmful.
         */
        fun clean(){
            statusSubscription?.dispose()
            statusSubscription = null
            progressSubscription?.dispose()
            progressSubscription = null
            downloadStatusSubscription?.dispose()
            downloadStatusSubscription = null
            // Clears only the row's own listener; the child views keep theirs until the next bind
            // replaces them.
            itemView.setOnClickListener(null)
            // uiDisposable is disposed but keeps its reference until bindStream assigns a new one.
            uiDisposable?.dispose()
        }
    }



}
