/*
 * Lists one VideoShowsChannelView row for each recommended video channel supplied by the owning
 * fragment. initialize must run first: it stores the fragment, subscribes to the
 * recommended-channels observable and asks the channels manager to refresh. Each emission then
 * flows through renderUi into setChannels, which rebuilds the rows only when the channel ids
 * differ. clean disposes the subscription and releases every row.
 */
package com.garmefen.play.ui.main.videos.shows

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import com.garmefen.play.Profiler
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable

class RecommendedVideoShowsView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr),
        Themable {

    /**
     * Latest emitted channel list, read by renderUi.
     */
    private var recChannels: List<Channel>? = null
    /**
     * Ids of the rows currently shown, compared in order. A list [a, b] followed by [b, a]
     * rebuilds all rows, while a second [a, b] changes nothing.
     */
    private var shownChannelIds: List<String?> = emptyList()
    private var fragment: ContentFragment? = null
    val TAG = this.javaClass.simpleName

    init {
        orientation = VERTICAL

        // Sets the background before any rows exist; rows added later theme themselves in their
        // own init.
        applyTheme()

    }

    private var subscription: Disposable? = null

    fun initialize(fragment: ContentFragment) {
        Profiler.getInstance().start(TAG + ":initialize")
        this.fragment = fragment

        subscription = fragment.getRecommendedVideoShowsObservable()?.subscribe({ recChannels ->
            this.recChannels = recChannels

            renderUi()
        }, { error ->
            Log.e(TAG, "Failed to initialize", error)
        })

        ChannelsManager.getInstance().refreshRecommended(com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString())
        Profiler.getInstance().end(TAG + ":initialize")
    }

    fun renderUi() {
        Profiler.getInstance().start(TAG + ":renderUi")

        setChannels(this.recChannels, Event.ScreenEnum.RECOMMENDED)
        Profiler.getInstance().end(TAG + ":renderUi")
    }

    private fun setChannels(newChannels: List<Channel>?, screen: Event.ScreenEnum) {
        // Rows are rebuilt only when the channels or their order change. A null list, or the same
        // channels again, leaves the existing rows in place.
        if (newChannels != null && newChannels.map { it.id } != shownChannelIds) {
            shownChannelIds = newChannels.map { it.id }
            removeAndCleanChildren()
            for (channel in newChannels) {
                val channelView = VideoShowsChannelView(context)
                // fragment!! requires initialize to have run before any emission, and every
                // channel must have a non-null id.
                channelView.initialize(channel.id!!, fragment!!)

                val layoutParams = LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT)

                addView(channelView, layoutParams)

            }
        }
    }

    /**
     * Each row is cleaned before removal so its channel subscription is disposed instead of left
     * running.
     */
    private fun removeAndCleanChildren() {
        for (i in 0 until childCount) {
            if (getChildAt(i) is VideoShowsChannelView) {
                (getChildAt(i) as VideoShowsChannelView).clean()
            }
        }
        removeAllViews()
    }

    override fun applyTheme() {
        setBackgroundColor(UIResources.getInstance().colorB1)
        for (i in 0 until childCount) {
            if (getChildAt(i) is Themable) {
                (getChildAt(i) as Themable).applyTheme()
            }
        }
    }

    /**
     * Drops the channel and fragment references, disposes the subscription and then cleans the
     * rows. After this, initialize must be called again before anything is shown.
     */
    fun clean() {
        recChannels = null
        fragment = null
        subscription?.dispose()
        subscription = null

        removeAndCleanChildren()
    }
}
