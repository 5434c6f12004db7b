/*
 * Shows a header and a row of up to six cards for the most recently played live streams and
 * podcasts, and hides itself when there is nothing to show. initialize subscribes to two
 * observables on the given ContentFragment, merges their lists newest-first, stores the result in
 * streams and calls renderUi. renderUi clears the card container and rebuilds it from that list on
 * every emission. clean drops the fragment, the list and the subscription, so initialize must run
 * before any cards appear.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

class ContinueListeningStreamsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                             defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), Themable {
    val TAG = ContinueListeningStreamsView::class.java.simpleName

    /**
     * Set by initialize and disposed and cleared by clean; holds the single combined subscription.
     */
    var subscription: Disposable? = null
    /**
     * Last merged list received; stays null until the first emission and again after clean, and
     * renderUi reads only this field.
     */
    var streams: List<Stream>? = null
    var fragment: ContentFragment? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.continue_listening_streams, this, true)
        val header = findViewById<TextView>(R.id.header)
        header.text = StringsManager.getInstance().getString(R.string.an_continue_listening_title)
        applyTheme()
        setPadding(0,resources.getDimensionPixelSize(R.dimen.zn_margin_double),0, 0)
        orientation = VERTICAL
    }


    override fun applyTheme() {
        findViewById<TextView>(R.id.header).setTextColor(UIResources.getInstance().colorG)

        // With no children the range is 0..-1, which runs zero times; only children that are
        // LiveStreamEntry are re-themed, so PodcastEntry cards are passed over.
        for (i in 0..(findViewById<LinearLayout>(R.id.streams_container).childCount -1)) {
            if (findViewById<LinearLayout>(R.id.streams_container).getChildAt(i) is LiveStreamEntry) {
                val child = findViewById<LinearLayout>(R.id.streams_container).getChildAt(i)
                (child as LiveStreamEntry).applyTheme()
            }
        }
    }

    /**
     * combineLatest emits only after both observables have emitted at least once, then again
     * whenever either changes. union keeps first-seen order and drops equal duplicates before
     * sorting; for example [A at 5, B at 9] and [C at 7] give [B, C, A].
     */
    fun initialize(fragment: ContentFragment) {
        this.fragment = fragment

        // Merge live streams and podcasts, most recently played first
        this.subscription = Observable.combineLatest(fragment.recentLiveStreamsObservable,
                fragment.recentPodcastsObservable,
                BiFunction<List<Stream>, List<Stream>, List<Stream>> { streams1, streams2 -> streams1.union(streams2).sortedByDescending { it.lastPlayingTime } })
                .subscribe ({ streams ->
                    Log.d(TAG, "Continue Listening received..." +  streams.size + " elements->" + streams)
                    // Stored before rendering because renderUi reads the field rather than taking
                    // the list as an argument.
                    this.streams = streams
                    renderUi()
                }, { throwable -> // Handle any error
                    this.visibility = View.GONE
                    // After onError the subscription is finished, so the view stays hidden until
                    // initialize is called again.
                    Log.e(TAG, "Failed to initialize recent streams....", throwable)
                })

        // Called after the subscription exists, so lists it publishes can reach this view.
        StreamsManager.getInstance().refreshRecentlyListened()
    }

    private fun renderUi() {
        Profiler.getInstance().start(TAG +":renderUi")
        // A null or empty list takes the else branch and hides the whole section, header included.
        if (streams != null && streams!!.isNotEmpty()) {
            this.visibility = View.VISIBLE
            // Each emission rebuilds the row from scratch, so old cards must be removed first.
            findViewById<LinearLayout>(R.id.streams_container).removeAllViewsInLayout()
            if (streams != null && streams!!.isNotEmpty()) {
                val width = Utils.computeCardWidth(3.3)

                // The list is already sorted newest-first, so this keeps the six most recent; 10
                // streams give indices 0 to 5, 4 streams give all 4.
                val itemsToShow = streams!!.subList(0, Math.min(6, streams!!.size))

                for ((index, stream) in itemsToShow.withIndex()) {
                    Log.d(TAG, "addView")
                    val streamEntry: StreamEntry
                    // Live streams and podcasts use different card classes behind the common
                    // StreamEntry type.
                    if (stream.live) {
                        streamEntry = LiveStreamEntry(context)
                    } else {
                        streamEntry = PodcastEntry(context)
                    }
                    val params = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // The last card shown, or a lone card, gets no right margin, so only gaps
                    // between cards are spaced.
                    val margin =  if (itemsToShow.size > 1) (if (index < itemsToShow.size -1) context.resources.getDimensionPixelSize(R.dimen.zn_margin) else 0) else 0
                    // With three cards, indices 0 and 1 get zn_margin on the right and index 2
                    // gets 0.
                    params.setMargins(0, 0, margin, 0)
                    streamEntry.setStream(stream)
                    findViewById<LinearLayout>(R.id.streams_container).addView(streamEntry, params)
                }
            }
        } else {
            this.visibility = View.GONE
        }
        // Reached on both branches, so every start has a matching end.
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
