/*
 * Binds one RecyclerView row that shows a stream, a section header or an action button, and keeps
 * that row in step with playback, download and theme changes. bindStream fills the static fields
 * from a Stream. It then opens Rx subscriptions to PlayerManager stream events, player progress,
 * DownloadManager status and ChangeTheme events, each delivered on the main thread and, except the
 * theme one, filtered to the bound stream. Those disposables live in holder fields so clean() can
 * drop them before the holder takes another stream. Download status decides which controls appear,
 * user actions leave the row as UIEventBus events or PlayerManager and StatisticsManager calls,
 * and descriptions expand by animating explicit layout heights.
 */
package com.garmefen.play.ui.channel

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.DeleteDownloadEvent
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
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.isDownloadable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Holds no state of its own; it only scopes the ViewHolder below and its log tag.
 */
class StreamView {

    /**
     * One holder serves whichever layout the adapter inflated, so views are looked up by id, and
     * most lookups use safe calls that skip views absent from that layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * At most one expand or collapse animation runs per holder; a new click cancels the
         * previous one before starting.
         */
        private var animator: ValueAnimator? = null
        /**
         * These three disposables belong to the current stream binding and are disposed and nulled
         * by clean().
         */
        var statusSubscription: Disposable? = null
        var progressSubscription: Disposable? = null
        var downloadStatusSubscription: Disposable? = null
        /**
         * Read by the subscription filters at emission time, so events for any other stream are
         * dropped.
         */
        var streamId: String? = null
        /**
         * Divisor in updateProgress, copied from the bound stream.
         */
        var streamDuration: Long = 0
        /**
         * Set to false by hideImage; when false the subtitle shows the stream date instead of the
         * channel name.
         */
        var showChannel = true
        var isVideo = false
        /**
         * Passed to every StatisticsManager call so tracked presses, downloads, shares and deletes
         * record the screen the row sits on.
         */
        var screen: Event.ScreenEnum = Event.ScreenEnum.CHANNEL
        /**
         * Theme subscription for whichever bind method ran last; disposed by clean() and by
         * bindAction before it is reassigned.
         */
        private var uiDisposable: Disposable? = null

        /**
         * The action row's click posts the wrapper's own event on UIEventBus; the holder does not
         * interpret it.
         */
        fun bindAction(actionWrapper: ActionWrapper) {
            itemView.findViewById<TextView>(R.id.action)?.text = actionWrapper.title
            itemView.findViewById<TextView>(R.id.action)?.setOnClickListener { UIEventBus.getInstance().post(actionWrapper.event) }
            // Replaces uiDisposable, so a rebound holder keeps one theme subscription.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
                applyTheme()
            }
        }

        fun bindHeader(headerWrapper: HeaderWrapper) {
            itemView.findViewById<TextView>(R.id.header)?.text = headerWrapper.text
        }

        /**
         * Order matters: streamId is set before clean() and the new subscriptions, and clean()
         * runs first so the previous binding's subscriptions and listeners are gone when new ones
         * attach. The icon is reset to NONE and changes only when the player emits an event for
         * this stream.
         */
        fun bindStream(streamWrapper: StreamWrapper) {
            val stream = streamWrapper.stream
            isVideo = Utils.isVideo(stream)
            if (stream.logo != null && itemView.findViewById<View>(R.id.video_thumbnail) != null) {
                Glide.with(itemView).load(stream.logo).into(itemView.findViewById<ImageView>(R.id.video_thumbnail))
            }
            itemView.findViewById<TextView>(R.id.title)?.text = stream.name
            // With showChannel true the subtitle is the channel name, which may be null; otherwise
            // it is a localized short date.
            val subtitle = if (showChannel)
                stream.channel?.name
            else
                DateUtil.getLocalizedShortDate(stream.date)
            // Only the date subtitle is highlighted: a recent date gets colorA, while an older
            // date or a channel name gets colorG.
            itemView.findViewById<TextView>(R.id.subtitle)?.setTextColor(
                    if (showChannel) UIResources.getInstance().colorG else {
                        if (DateUtil.isRecent(stream.date)) UIResources.getInstance().colorA else UIResources.getInstance().colorG
                    }
            )
            itemView.findViewById<TextView>(R.id.subtitle).text = subtitle
            // The first argument tells the formatter whether a non-blank subtitle precedes the
            // duration.
            itemView.findViewById<TextView>(R.id.duration).text = Utils.formatStreamDuration(!subtitle.isNullOrBlank(), stream.duration)
            itemView.findViewById<TextView>(R.id.description).text = if (!TextUtils.isEmpty(stream.description)) Html.fromHtml(stream.description) else ""

            // The bullet separator is prepended so the text reads as a continuation of the
            // subtitle line.
            itemView.findViewById<TextView>(R.id.waiting_for_wifi)?.text = " \u2022 " + StringsManager.getInstance().getString(R.string.an_waiting_for_wifi)
            // The premium label and the menu holder are mutually exclusive: when the label shows
            // the menu holder is gone, and the reverse.
            itemView.findViewById<View>(R.id.streamPremiumLabel).visibility =
                if (ProfileManager.getInstance().showPremiumLabel(stream.premiumContent)) View.VISIBLE else View.GONE
            itemView.findViewById<View>(R.id.menu_holder).visibility = if (ProfileManager.getInstance().showPremiumLabel(stream.premiumContent)) View.GONE else View.VISIBLE

            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.setStream(stream)

            streamId = stream.id
            streamDuration = stream.duration
            clean()
            loadExpandLogic(streamWrapper)
            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.setState(StreamEvent.State.NONE)
            statusSubscription = PlayerManager.getInstance().subscribeToStreamEvents().filter {
                it.stream?.id == streamId
            }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Log.d(TAG, "setState ${it.state.name} - name: ${it.stream?.name}")
                        itemView.findViewById<StreamIcon>(R.id.streamIcon)?.setState(it.state)
                    })
            progressSubscription = PlayerManager.getInstance().progressEventsSubject.filter {
                it.stream?.id == streamId
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribe { updateProgress(it.position) }
            itemView.setOnClickListener {
                StatisticsManager.getInstance().trackStreamPress(stream, this.screen)
                PlayerManager.getInstance().onStreamSelected(stream)
            }
            // clean() above already disposed the previous theme subscription, so this assignment
            // leaves one live theme subscription per holder.
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
                applyTheme()
            }

            // The current status is applied at once so the row is right before the observable
            // first emits; an error from the observable is only logged and leaves the row as last
            // drawn.
            updateDownloadProgress(stream, DownloadManager.getInstance().getStreamDownloadStatusProgress(stream))
            downloadStatusSubscription = DownloadManager.getInstance().downloadStatusObservable(stream)!!.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                           updateDownloadProgress(stream, it)
                       }, {
                           Log.e(TAG, "Failed to retrieve download status for stream:${stream.id}", it)
                       })
            // Applies the plain status through updateUI again and wires the download button, menu
            // and indicator listeners for this stream.
            renderDownloadProgress(stream)
            Log.d(TAG, "stream=${stream.id} progress=${stream.progress}")
            // The stored progress times the duration gives a position in the unit updateProgress
            // expects; e.g. progress 0.25 of a 120000 duration gives 30000, drawn as 90 degrees.
            updateProgress((stream.progress * stream.duration).toLong())
        }

        /**
         * Rows with a description get one toggle on both the subtitle section and the description;
         * rows without one hide both and fall back to the bare row height.
         */
        private fun loadExpandLogic(streamWrapper: StreamWrapper) {
            if (!TextUtils.isEmpty(streamWrapper.stream.description)) {
                itemView.findViewById<View>(R.id.expandBtn)?.visibility = View.VISIBLE
                // A recycled row may have hidden the description; it is measured only when shown.
                itemView.findViewById<View>(R.id.description)?.visibility = View.VISIBLE
                // Posting defers measurement until the description has been laid out, since
                // computeDescriptionHeight needs its measuredWidth; the wrapper's expanded flag
                // then restores the height and arrow rotation for a recycled row.
                itemView.findViewById<View>(R.id.description)?.post {
                    val descriptionHeight = computeDescriptionHeight()
                    itemView.findViewById<View>(R.id.description)?.layoutParams?.height = if (streamWrapper.expanded) descriptionHeight else 0
                    itemView.findViewById<View>(R.id.description)?.requestLayout()
                    // The row height is set explicitly: the base row height, plus the description
                    // height only when expanded.
                    itemView.layoutParams.height = if (streamWrapper.expanded) streamRowHeight() + descriptionHeight else streamRowHeight()
                    itemView.requestLayout()
                    itemView.findViewById<View>(R.id.expandBtn)?.visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.expandBtn)?.rotation = if (streamWrapper.expanded) 180f else 0f
                }
                // The wrapper's flag flips as soon as a click starts the animation, so a second
                // click mid-animation cancels it and starts the opposite animation from the full
                // height or from 0.
                val onClickListener = View.OnClickListener {
                    val expanded = streamWrapper.expanded
                    itemView.findViewById<View>(R.id.description)?.visibility = View.VISIBLE
                    animator?.cancel()
                    val descriptionHeight = computeDescriptionHeight()
                    // E.g. with a description height of 120, expanding animates 0 to 120; at
                    // fraction 0.5 the description is 60 high, the arrow sits at 90 degrees and
                    // the row is base height plus 60.
                    animator = ValueAnimator.ofInt(if (expanded) descriptionHeight else 0, if (expanded) 0 else descriptionHeight)
                    animator?.addUpdateListener {
                        itemView.findViewById<View>(R.id.description)?.layoutParams!!.height = it.animatedValue as Int
                        itemView.findViewById<View>(R.id.description)?.requestLayout()
                        // The arrow turns back to 0 while collapsing and to 180 while expanding
                        val rotationDegrees = if (expanded) 180 * (1f - it.animatedFraction) else 180 * (it.animatedFraction)
                        itemView.findViewById<View>(R.id.expandBtn)?.rotation = rotationDegrees
                        // The row grows and shrinks with the description, so the item height
                        // follows the animation frame by frame.
                        itemView.layoutParams.height = streamRowHeight() + (itemView.findViewById<View>(R.id.description)?.layoutParams!!).height
                        itemView.requestLayout()
                    }
                    animator?.start()
                    streamWrapper.expanded = !expanded
                }
                itemView.findViewById<View>(R.id.subtitleSection)?.setOnClickListener(onClickListener)
                itemView.findViewById<View>(R.id.description)?.setOnClickListener(onClickListener)
            } else {
                itemView.findViewById<View>(R.id.expandBtn)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.description)?.visibility = View.GONE
                itemView.layoutParams.height = streamRowHeight()
                itemView.requestLayout()
            }


        }

        /**
         * Lays the text out with a StaticLayout at the view's measured width, paint and line
         * spacing, then adds vertical padding, giving the height the fully expanded view needs;
         * the result depends on the view having been measured.
         */
        private fun computeDescriptionHeight(): Int {
            val layout = StaticLayout(itemView.findViewById<TextView>(R.id.description)?.text.toString(), itemView.findViewById<TextView>(R.id.description)?.paint, itemView.findViewById<View>(R.id.description)!!.measuredWidth,
                    Layout.Alignment.ALIGN_NORMAL, itemView.findViewById<TextView>(R.id.description)!!.lineSpacingMultiplier, itemView.findViewById<TextView>(R.id.description)!!.lineSpacingExtra, true)
            val textHeight = layout.height
            return textHeight + itemView.findViewById<View>(R.id.description)!!.paddingTop + itemView.findViewById<View>(R.id.description)!!.paddingBottom
        }

        /**
         * Layouts without a streamIcon use the video row height dimension, others the standard
         * stream row height.
         */
        private fun streamRowHeight(): Int {
            return itemView.context.resources.getDimensionPixelSize(
                    if (itemView.findViewById<View>(R.id.streamIcon) == null) R.dimen.zn_video_stream_row_height else R.dimen.stream_row_height)
        }

        /**
         * Converts a player position into degrees of the icon's progress ring: position over
         * streamDuration times 360, e.g. 60000 of 240000 gives 90.
         */
        private fun updateProgress(position: Long) {
            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.setProgress(position * 360f / streamDuration)
        }

        /**
         * The progress indicator is shown and fed only while the status is DOWNLOADING; every
         * other status hides it.
         */
        private fun updateDownloadProgress(stream: Stream, downloadStatus: DownloadStatus) {
            updateUI(stream, downloadStatus.status)
            itemView.findViewById<View>(R.id.streamProgressDownloadIndicator)?.visibility = if (downloadStatus.status == DownloadStatus.Status.DOWNLOADING) {
                View.VISIBLE
            } else {
                View.GONE
            }
            if (downloadStatus.status == DownloadStatus.Status.DOWNLOADING) {
                itemView.findViewById<StreamDownloadProgressIndicator>(R.id.streamProgressDownloadIndicator)?.setDownloadProgress(downloadStatus)
            }
        }

        /**
         * The menu and the progress indicator share one popup listener, so tapping the indicator
         * while downloading offers the same actions.
         */
        private fun renderDownloadProgress(stream: Stream) {
            updateUI(stream, DownloadManager.getInstance().getStreamDownloadStatus(stream))
            itemView.findViewById<View>(R.id.download_btn)?.setOnClickListener{
                StatisticsManager.getInstance().trackDownloadStream(stream, this.screen)
                UIEventBus.getInstance().post(StartDownloadEvent(stream))
            }
            itemView.findViewById<View>(R.id.menu)?.setOnClickListener(getOnCLickListener(stream))
            itemView.findViewById<View>(R.id.streamProgressDownloadIndicator)?.setOnClickListener(getOnCLickListener(stream))

        }

        /**
         * The popup is built fresh on each tap, so download state is read at that moment rather
         * than at bind time; item titles come from StringsManager instead of the menu resource.
         */
        private fun getOnCLickListener(stream: Stream): View.OnClickListener {
            return View.OnClickListener { view ->
                val menu = PopupMenu(itemView.context, view, Gravity.BOTTOM, 0, R.style.StreamActionsMenu)
                menu.menuInflater.inflate(R.menu.menu_stream_actions, menu.menu)
                val isStreamDownloaded = DownloadManager.getInstance().isStreamDownloaded(stream)
                val isStreamDownloading = DownloadManager.getInstance().isStreamDownloading(stream)
                menu.menu.findItem(R.id.share).title = StringsManager.getInstance().getString(R.string.an_share)
                menu.menu.findItem(R.id.stop_download).title = StringsManager.getInstance().getString(R.string.an_cancel_download)
                menu.menu.findItem(R.id.delete).title = StringsManager.getInstance().getString(R.string.an_remove_download)

                // This code only turns delete or stop_download visible and leaves the other item
                // as the inflated menu set it; downloaded takes precedence over downloading.
                if (isStreamDownloaded) {
                    menu.menu.findItem(R.id.delete).isVisible = true
                } else if (isStreamDownloading) {
                    menu.menu.findItem(R.id.stop_download).isVisible = true
                }

                menu.setOnMenuItemClickListener { menuItem ->
                    if (menuItem.itemId == R.id.share) {
                        StatisticsManager.getInstance().trackShareStream(stream, this.screen)
                        UIEventBus.getInstance().post(ShareEvent(stream))
                    } else if (menuItem.itemId == R.id.stop_download) {
                        UIEventBus.getInstance().post(StopDownloadEvent(stream))
                    } else if (menuItem.itemId == R.id.delete) {
                        StatisticsManager.getInstance().trackDeleteDownloadedStream(stream, this.screen)
                        UIEventBus.getInstance().post(DeleteDownloadEvent(stream))
                    }
                    // Returning false reports the click as not consumed; the work happens through
                    // the posted events.
                    false
                }
                menu.show()
            }
        }

        /**
         * For downloadable streams the wifi notice shows only for TO_BE_DOWNLOADED, the menu shows
         * when DOWNLOADED or for video, and the title is dimmed to 0.5 unless DOWNLOADED. Null or
         * non-downloadable streams get the menu, no download button and full opacity.
         */
        private fun updateUI(stream: Stream?, downloadStatus: DownloadStatus.Status) {
            if (stream != null && stream.isDownloadable()) {
                val waitingForWifi = downloadStatus == DownloadStatus.Status.TO_BE_DOWNLOADED
                itemView.findViewById<View>(R.id.waiting_for_wifi)?.visibility = if (waitingForWifi) View.VISIBLE else View.GONE
                itemView.findViewById<View>(R.id.menu)?.visibility = if (downloadStatus == DownloadStatus.Status.DOWNLOADED || isVideo) View.VISIBLE else View
                        .GONE
                // The button shows for TO_BE_DOWNLOADED in every case, or for a non-video stream
                // that is NOT_DOWNLOADED; e.g. a NOT_DOWNLOADED video hides it, and so does a
                // non-video stream that is DOWNLOADING.
                itemView.findViewById<View>(R.id.download_btn)?.visibility =
                    if ((isVideo || downloadStatus != DownloadStatus.Status.NOT_DOWNLOADED) && downloadStatus != DownloadStatus.Status.TO_BE_DOWNLOADED) View.GONE else View
                        .VISIBLE
                itemView.findViewById<View>(R.id.title)?.alpha = if (downloadStatus == DownloadStatus.Status.DOWNLOADED) 1f else 0.5f
            } else {
                itemView.findViewById<View>(R.id.waiting_for_wifi)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.menu)?.visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.download_btn)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.title)?.alpha = 1f
            }
        }

        /**
         * Reads the current colors from UIResources on each call, so it can run again whenever a
         * ChangeTheme event arrives; views missing from the layout are skipped.
         */
        fun applyTheme() {
            itemView.findViewById<TextView>(R.id.title)?.setTextColor(UIResources.getInstance().colorT)
            itemView.findViewById<TextView>(R.id.description)?.setTextColor(UIResources.getInstance().colorT)
            // SRC_IN tints the existing background drawable with the theme color while keeping its
            // shape.
            itemView.findViewById<View>(R.id.description_layout)?.background?.setColorFilter(UIResources.getInstance().colorB2, PorterDuff.Mode.SRC_IN)
            itemView.findViewById<View>(R.id.divider)?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorG, 25))

            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.setPlayColor(UIResources.getInstance().colorA)
            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.setProgressColor(UIResources.getInstance().colorG)
            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.applyTheme()
            itemView.findViewById<ImageView>(R.id.playCircle)?.setColorFilter(UIResources.getInstance().colorA)

            itemView.findViewById<TextView>(R.id.duration)?.setTextColor(UIResources.getInstance().colorG)
            itemView.findViewById<ImageView>(R.id.menu)?.setColorFilter(UIResources.getInstance().colorG)

            itemView.findViewById<TextView>(R.id.header)?.setTextColor(UIResources.getInstance().colorG)
            itemView.findViewById<View>(R.id.action)?.background?.setColorFilter(UIResources.getInstance().colorB2, PorterDuff.Mode.SRC_IN)
            itemView.findViewById<ImageView>(R.id.download_btn)?.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_IN)

            itemView.findViewById<TextView>(R.id.action)?.setTextColor(UIResources.getInstance().colorT)
            itemView.findViewById<TextView>(R.id.waiting_for_wifi)?.setTextColor(UIResources.getInstance().colorG)
            if (itemView.findViewById<View>(R.id.expandBtn) != null) {
                ImageViewCompat.setImageTintList(itemView.findViewById<ImageView>(R.id.expandBtn),  ColorStateList.valueOf(UIResources.getInstance().colorT))
            }
        }

        /**
         * Runs before a holder is rebound; it leaves the view content as it is and only detaches
         * subscriptions and click listeners.
         */
        fun clean() {
            statusSubscription?.dispose()
            statusSubscription = null
            progressSubscription?.dispose()
            progressSubscription = null
            downloadStatusSubscription?.dispose()
            downloadStatusSubscription = null
            itemView.setOnClickListener(null)
            itemView.findViewById<View>(R.id.subtitleSection)?.setOnClickListener(null)
            itemView.findViewById<View>(R.id.description)?.setOnClickListener(null)
            uiDisposable?.dispose()
        }

        /**
         * The flag is read in bindStream, so calling this first switches the subtitle to the date
         * only for binds that follow.
         */
        fun hideImage() {
            itemView.findViewById<StreamIcon>(R.id.streamIcon)?.setHideImage(true)
            showChannel = false
        }

        companion object {
            /**
             * Log tag used by the holder's debug and error messages.
             */
            val TAG = StreamView::class.simpleName
        }
    }
}
