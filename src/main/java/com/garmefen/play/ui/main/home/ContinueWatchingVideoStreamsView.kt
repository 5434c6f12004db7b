/*
 * Shows a header and a row of up to six video cards for recently played video live streams and
 * video podcasts, hidden when there is nothing to show or no video content. initialize combines
 * two video observables on the fragment into one newest-first list, stores it in streams and calls
 * renderUi. renderUi rebuilds the card container on every emission, sizing each card from a
 * computed width. clean drops the fragment, the list and the subscription.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

class ContinueWatchingVideoStreamsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                                 defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), Themable {
    val TAG = this::class.java.simpleName

    /**
     * Created by initialize, disposed and set to null by clean.
     */
    var subscription: Disposable? = null
    /**
     * Latest merged list; null before the first emission and after clean.
     */
    var streams: List<Stream>? = null
    var fragment: ContentFragment? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.continue_watching_video_streams, this, true)
        val header = findViewById<TextView>(R.id.header)
        header.text = StringsManager.getInstance().getString(R.string.an_continue_watching_title)
        applyTheme()
        val padding = resources.getDimensionPixelSize(R.dimen.zn_margin)
        // Left and top padding of zn_margin; right and bottom stay 0.
        setPadding(padding,padding,0, 0)
        orientation = VERTICAL
    }

    override fun applyTheme() {
        findViewById<TextView>(R.id.header).setTextColor(UIResources.getInstance().colorG)

        // An empty container gives the range 0..-1, which runs zero times; only LiveStreamEntry
        // children are re-themed.
        for (i in 0..(findViewById<LinearLayout>(R.id.streams_container).childCount -1)) {
            if (findViewById<LinearLayout>(R.id.streams_container).getChildAt(i) is LiveStreamEntry) {
                val child = findViewById<LinearLayout>(R.id.streams_container).getChildAt(i)
                (child as LiveStreamEntry).applyTheme()
            }
        }
    }

    /**
     * combineLatest waits for both observables to emit once. union drops equal duplicates in
     * first-seen order before the descending sort, so [A at 5] and [A at 5, B at 8] give [B, A].
     */
    fun initialize(fragment: ContentFragment) {
        this.fragment = fragment

        // Merge video live streams and video podcasts, most recently played first
        this.subscription = Observable.combineLatest(fragment.recentVideoLiveStreamsObservable,
                fragment.recentVideoPodcastsObservable,
                BiFunction<List<Stream>, List<Stream>, List<Stream>> { streams1, streams2 -> streams1.union(streams2).sortedByDescending { it.lastPlayingTime } })
                .subscribe ({ streams ->
                    Log.d(TAG, "Continue Listening received..." + streams)
                    this.streams = streams
                    renderUi()
                }, { throwable -> // Handle any error
                    this.visibility = View.GONE
                    // onError ends the subscription, so the section stays hidden until initialize
                    // runs again.
                    Log.e(TAG, "Failed to initialize recent streams....", throwable)
                })

        // Requested after subscribing, so refreshed lists can reach this view.
        StreamsManager.getInstance().refreshRecentlyListened()
    }

    private fun renderUi() {
        Profiler.getInstance().start(TAG +":renderUi")
        // The section shows only when the list has items and ApplicationsManager reports video
        // content; otherwise it is hidden, header included.
        if (streams != null && streams!!.isNotEmpty() && ApplicationsManager.INSTANCE.hasVideoContent()) {
            this.visibility = View.VISIBLE
            // Old cards are removed so each emission rebuilds the row from scratch.
            findViewById<LinearLayout>(R.id.streams_container).removeAllViewsInLayout()
            if (streams != null && streams!!.isNotEmpty()) {
                val width = Utils.computeCardWidthWithMargin(1.4, context.resources.getDimensionPixelSize(R.dimen.zn_margin_double))
                // Height is 73 percent of width; a width of 400 px gives 292 px.
                val height = (width * .73F).toInt()
                val margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin)

                // Keeps at most the six newest items from the sorted list.
                val itemsToShow = streams!!.subList(0, Math.min(6, streams!!.size))

                for ((index, stream) in itemsToShow.withIndex()) {
                    Log.d(TAG, "addView")
                    val streamEntry = VideoStreamEntry(context)
                    val params = LinearLayout.LayoutParams(width, height)
                    // No right margin on the last card shown or a lone card.
                    val rightMargin =  if (itemsToShow.size > 1) (if (index < itemsToShow.size -1) margin else 0) else 0
                    // Only the first card gets a left margin; with three cards the margins are
                    // (margin, 0, margin), (0, 0, margin) and (0, 0, 0).
                    params.setMargins(if (index == 0) margin else 0, 0, rightMargin, 0)
                    streamEntry.setStream(stream, true)
                    findViewById<LinearLayout>(R.id.streams_container).addView(streamEntry, params)
                }
            }
        } else {
            this.visibility = View.GONE
        }
        // Runs on both branches, so the Profiler start is always closed.
        Profiler.getInstance().end(TAG +":renderUi")
    }

    fun clean() {
        this.fragment = null
        this.streams = null
        if (this.subscription != null) {
            this.subscription!!.dispose()
            this.subscription = null
        }
    }

}
