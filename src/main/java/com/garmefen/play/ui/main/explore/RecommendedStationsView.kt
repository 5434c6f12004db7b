/*
 * Renders a vertical section of recommended station cards with a browse card inserted among them,
 * or a progress placeholder while none are shown. initialize passes 12 to the fragment's
 * recommended-stations observable and asks StationsManager to refresh. Each emitted list goes
 * through renderUi, which tears down the previous children after the header, cleaning nested
 * StationsCardViews first, and then builds a FlexboxLayout of cards. That layout is a wrapping
 * grid when isGridView is set and a horizontally scrolling row otherwise. clean disposes the
 * subscription and drops the fragment.
 */
package com.garmefen.play.ui.main.explore

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.stations.StationsCardView
import com.garmefen.play.ui.views.BrowseStationsView
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable

class RecommendedStationsView : LinearLayout, Themable {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The header comes from this layout; renderUi keeps child 0 and rebuilds every later
        // child.
        LayoutInflater.from(context).inflate(R.layout.recommended_stations, this, true)
        orientation = VERTICAL

        applyTheme()

        margin = resources.getDimensionPixelSize(R.dimen.zn_margin_double)
        setPadding(margin, 0, 0, 0)

        // The same title is set again in initialize.
        val header = findViewById<TextView>(R.id.header)
        header.text = StringsManager.getInstance().getString(R.string.an_recommended_stations_title)
    }

    override fun applyTheme() {

        val header = findViewById<TextView>(R.id.header)
        header.setTextColor(UIResources.getInstance().colorG)

        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is Themable) {
                view.applyTheme()
            }
        }
    }

    fun clean(){

        // recStations is kept; disposing only stops new lists from reaching renderUi.
        fragment = null
        subscription?.dispose()
        subscription = null
    }

    val TAG = javaClass.simpleName
    private var margin: Int = 0
    private var subscription: Disposable? = null
    private var recStations: List<Station>? = null
    private var fragment: ContentFragment? = null
    private var isGridView: Boolean = true
    /**
     * Index in the card container where the browse card is inserted once there are at least this
     * many stations.
     */
    private val BROWSE_CARD_POSITION: Int = 6

    fun initialize(fragment: ContentFragment) {
        Profiler.getInstance().start("$TAG:initialize")

        this.fragment = fragment

        val header = findViewById<TextView>(R.id.header)
        header.text = StringsManager.getInstance().getString(R.string.an_recommended_stations_title)

        subscription = fragment.getRecommendedStationsObservable(12)
            ?.subscribe({ t ->
                this.recStations = t
                renderUi(recStations)
            }, { e -> Log.e(TAG, "Failed to initialize", e) })
        // The callback given to the refresh shows the replacement view without a progress bar.
        StationsManager.getInstance().refreshRecommended { renderReplacementView(false) }

        // The extra video-type refresh is requested only when Common reports isAlgoliaRepo as
        // false.
        if (!Common.getInstance().isAlgoliaRepo) {
            StationsManager.getInstance()
                .refreshRecommended(Application.ContentTypeEnum.VIDEO.toString())
        }
        Profiler.getInstance().end("$TAG:initialize")
    }

    fun renderUi(recStations: List<Station>?) {
        renderUi(recStations, Event.ScreenEnum.RECOMMENDED)
    }

    private fun renderUi(stations: List<Station>?, screen: Event.ScreenEnum) {
        Log.d(TAG, "renderUi  ${stations?.size}")
        Profiler.getInstance().start("$TAG:renderUi")

        // Each later child is emptied recursively first, so StationsCardView.clean runs on every
        // nested card before the views are detached.
        for (i in 1 until childCount) {
            val view = getChildAt(i)
            removeAllChildren(view)
        }
        removeViews(1, childCount - 1)

        // A null list throws NullPointerException here, an empty list shows the replacement with a
        // progress bar, and any other list rebuilds the cards.
        if (stations == null) {
            throw NullPointerException()
        } else if (stations.isEmpty()) {
            renderReplacementView()
        } else {
            visibility = View.VISIBLE
            val header = findViewById<TextView>(R.id.header)
            header.visibility = View.VISIBLE
            var cardSize: Int
            val container: ViewGroup
            val cardHeight: Int

            val flexBoxLayout = generateFlexboxLayout()

            container = flexBoxLayout
            // In grid mode the flexbox sits directly in this layout and cards are 1.625 times as
            // tall as they are wide; for example, a 200 px width gives (1.625 * 200).toInt() = 325
            // px height.
            if (isGridView) {
                addView(container)
                cardSize = Utils.computeCardWidthWithMargin(3.0, margin)
                cardHeight = (1.625f * cardSize).toInt()
                Log.v(
                    "Android",
                    "cardWidth: $cardSize, cardHeight: $cardHeight "
                )
            } else {
                // Otherwise the flexbox is wrapped in a HorizontalScrollView, and card height
                // comes from a fixed dimension instead of the width.
                val scrollView = HorizontalScrollView(context)
                addView(
                    scrollView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                scrollView.addView(flexBoxLayout)
                cardSize = Utils.computeCardWidth(2.5)
                cardHeight = context.resources.getDimensionPixelSize(R.dimen.zn_station_height)
            }
            stations.forEach { station ->
                Log.d(TAG, "addView")
                val view = generateStationView(station, screen)

                val lp =
                    FlexboxLayout.LayoutParams(cardSize, cardHeight)
                // Each card gets margin above it and to its right, matching the left padding.
                lp.setMargins(0, margin, margin, 0)

                container.addView(view, lp)
            }
            val params = FlexboxLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, margin, margin, 0)
            // The browse card goes after the sixth card, or at the end when there are fewer: 4
            // stations give index 4, and 12 stations give index 6.
            val browsePosition =
                if (stations.size < BROWSE_CARD_POSITION) stations.size else BROWSE_CARD_POSITION
            container.addView(BrowseStationsView(context), browsePosition, params)
        }

        Profiler.getInstance().end("$TAG:renderUi")
    }

    /**
     * Works depth first, so children are cleared before their parent and a StationsCardView is
     * cleaned before its views are removed; views that are not ViewGroups are left alone.
     */
    private fun removeAllChildren(view: View) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                removeAllChildren(child)
            }
            if (view is StationsCardView) {
                view.clean()
            }
            view.removeAllViews()
        }
    }

    private fun generateStationView(station: Station, screen: Event.ScreenEnum): View {
        val entryView = StationsCardView(context)
        entryView.setStation(station, screen)

        return entryView
    }

    /**
     * Builds the wrapping, start-aligned row container that renderUi fills; it spans the parent's
     * width and wraps its content height.
     */
    private fun generateFlexboxLayout(): FlexboxLayout {
        val flexBoxLayout = FlexboxLayout(context)
        flexBoxLayout.flexDirection = FlexboxLayout.FLEX_DIRECTION_ROW
        flexBoxLayout.flexWrap = FlexboxLayout.FLEX_WRAP_WRAP
        flexBoxLayout.justifyContent = FlexboxLayout.JUSTIFY_CONTENT_FLEX_START
        flexBoxLayout.alignItems = FlexboxLayout.ALIGN_ITEMS_CENTER
        flexBoxLayout.alignContent = FlexboxLayout.ALIGN_CONTENT_FLEX_START
        flexBoxLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return flexBoxLayout
    }

    /**
     * Does not remove existing children itself; renderUi clears them before calling it, while the
     * refresh callback calls it with showProgressBar false.
     */
    private fun renderReplacementView(showProgressBar: Boolean = true) {

        val header = findViewById<TextView>(R.id.header)
        header.visibility = View.GONE

        // Add a horizontally and vertically centered progress bar
        if (showProgressBar) {
            val progressBar = ProgressBar(context)
            val lp = LinearLayout
                .LayoutParams(
                    Utils.convertDpToPixel(32), Utils.convertDpToPixel(32)
                )
            lp.setMargins(0, margin, margin, 0)
            lp.gravity = Gravity.CENTER
            addView(progressBar, lp)
        }

        // add Browse card
        val params = FlexboxLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, margin, margin, 0)
        // Appended whether or not the progress bar was added.
        addView(BrowseStationsView(context), params)
    }
}
