/*
 * Shows a header followed by a wrapping grid of live video stream cards, fed by the
 * recommended-live-videos observable of a ContentFragment. The constructor inflates the layout,
 * sets the flex rules and applies the theme. initialize must then be called to subscribe. Each
 * emitted list replaces recVideoStreams and triggers renderUi, which rebuilds the cards, or hides
 * the whole view when the list is null or empty. clean disposes the subscription and drops the
 * fragment and the list, so later emissions no longer re-render the view.
 */
package com.garmefen.play.ui.main.videos.stations

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.home.VideoStreamEntry
import com.garmefen.play.ui.views.Themable

import io.reactivex.disposables.Disposable

/**
 * Displays recommended live video streams in a View Group
 */
class RecommendedLiveVideosView : FlexboxLayout, Themable {
    val TAG = javaClass.simpleName
    /**
     * Null until initialize runs, when the fragment's observable is null, or after clean.
     */
    private var subscription: Disposable? = null
    private var fragment: ContentFragment? = null
    private var recVideoStreams: List<Stream>? = null
    var screen: Event.ScreenEnum = Event.ScreenEnum.RECOMMENDED

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The inflated children are attached to this layout, and renderUi relies on the child at
        // index 0 staying in place as the header.
        LayoutInflater.from(context).inflate(R.layout.stations_list, this, true)
        this.flexWrap = FlexWrap.WRAP;
        this.flexDirection = FlexDirection.ROW;
        this.alignItems = AlignItems.CENTER;
        this.alignContent = AlignContent.FLEX_START;
        applyTheme()
        findViewById<TextView>(R.id.header).text = StringsManager.getInstance().getString(R.string.an_recommended_live_videos_title)
    }


    fun initialize(fragment: ContentFragment) {
        Profiler.getInstance().start("${TAG}:initialize")
        this.fragment = fragment;
        // Errors are only logged, so the view keeps whatever it last rendered.
        subscription = fragment.recommendedLiveVideosObservable
                ?.subscribe({
                    recVideoStreams = it
                    renderUi()
                }, { error -> Log.e(TAG, "Failed to initialize", error) })
        Profiler.getInstance().end("${TAG}:initialize")

    }

    override fun applyTheme() {
        findViewById<TextView>(R.id.header).setTextColor(UIResources.getInstance().colorG)
        // Passes the theme to every direct child that implements Themable, including cards added
        // by renderUi.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Themable) {
                child.applyTheme()
            }
        }

    }

    fun renderReplacementView() {
        visibility = GONE
    }

    private fun renderUi() {
        Log.d(TAG, "renderUi  " + recVideoStreams?.size)

        Profiler.getInstance().start("${TAG}:renderUi")
        // remove all entries below the header
        removeViews(1, childCount - 1)
        // Covers both a null list, before any emission or after clean, and an empty one.
        if (recVideoStreams.isNullOrEmpty()) {
            renderReplacementView()
        } else {//show container
            visibility = View.VISIBLE
            justifyContent = JustifyContent.SPACE_BETWEEN

            findViewById<TextView>(R.id.header).visibility = View.VISIBLE
            val width: Int = Utils.computeCardWidth(2.0);
            val cardHeight: Int = resources.getDimensionPixelSize(R.dimen.zn_station_card_height)
            val margin: Int = resources.getDimensionPixelSize(R.dimen.zn_margin_double);

            recVideoStreams!!.forEachIndexed { index, it ->
                Log.d(TAG, "addView")
                val child = generateStreamVideoView(it)
                val params = FlexboxLayout.LayoutParams(width, cardHeight)
                // Even indices get a left margin and odd indices a right one, and every card gets
                // a top margin. For example, index 0 gets (margin, margin, 0, 0) and index 1 gets
                // (0, margin, margin, 0), so each pair sits against the outer edges, with
                // SPACE_BETWEEN spacing between them.
                params.setMargins(if (index % 2 == 0) margin else 0, margin, if (index % 2 == 0) 0 else margin, 0);

                addView(child, params)
            }
        }
        Profiler.getInstance().end("${TAG}:renderUi")
    }

    private fun generateStreamVideoView(stream: Stream): View {
        // generate video stream card
        val videoEntry = VideoStreamEntry(context)
        videoEntry.setStream(stream, true)
        return videoEntry;
    }

    fun clean() {
        recVideoStreams = null
        fragment = null
        // Disposing stops further emissions from calling renderUi on this view.
        subscription?.dispose()
        subscription = null
    }

}
