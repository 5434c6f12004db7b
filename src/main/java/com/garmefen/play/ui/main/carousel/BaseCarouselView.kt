/*
 * Base for a titled row or grid of cards built from a Realm list. initialize stores the list,
 * title, screen, layout and column settings, then renderUi rebuilds the content and applyTheme
 * recolours it. renderUi keeps only the first child, which holds the header, and tears down the
 * rest, cleaning any StationsCardView. It then hides the whole view for an empty list, or adds a
 * FlexboxLayout with one card per item sized by the subclass. Unless the layout is GRID, that
 * flexbox is wrapped in a HorizontalScrollView.
 */
package com.garmefen.play.ui.main.carousel

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.model.Carousel.LayoutEnum
import com.garmefen.play.model.Event.ScreenEnum
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.stations.StationsCardView
import com.garmefen.play.ui.views.Themable

import io.reactivex.disposables.Disposable
import io.realm.RealmList

import kotlinx.android.synthetic.main.recommended_stations.view.*

abstract class BaseCarouselView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr), Themable {

    val TAG = javaClass.simpleName

    var title: String? = null
    var layout: LayoutEnum? = null
    var isFromAudioScreen = false
    var screen: ScreenEnum? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.recommended_stations, this, true)
        orientation = VERTICAL
    }

    private var list: RealmList<T>? = null
    var columns: Float? = null

    private var subscription: Disposable? = null

    override fun applyTheme() {
        header.setTextColor(UIResources.instance.getColorG())
        // Only direct children are visited; the header is recoloured separately above.
        for (i in 0 until childCount) {
            val it = getChildAt(i)
            if (it is Themable) it.applyTheme()
        }
    }

    abstract fun generateView(data: T): View
    abstract fun computeCardWidth(): Int
    abstract fun computeCardHeight(): Int

    // Disposes any held subscription and nulls it, so a repeated call does nothing more.
    fun clean() {
        subscription?.dispose()
        subscription = null
    }

    // Can be called again with new data; each call clears the previous cards before rendering.
    fun initialize(
        list: RealmList<T>?,
        title: String?,
        screen: ScreenEnum,
        layout: LayoutEnum?,
        columns: Float?,
        isFromAudioScreen: Boolean = true,
    ) {
        Profiler.instance.start("$TAG:initialize")
        this.screen = screen
        this.list = list
        this.title = title
        this.layout = layout
        this.columns = columns
        this.isFromAudioScreen = isFromAudioScreen
        renderUi()
        applyTheme()
        Profiler.instance.end("$TAG:initialize")
    }

    private fun renderUi() {

        Profiler.instance.start("$TAG:renderUi")

        // Child 0 is kept; every later child's subtree is torn down first so nested card views are
        // cleaned before removal.
        for (it in 1 until childCount) {
            val view = getChildAt(it)
            removeAllChildren(view)
        }

        // Removes everything after child 0; with only the header present this removes zero views.
        removeViews(1, childCount - 1)
        updateHeader()
        // A null list is treated as empty.
        val list = list ?: listOf()

        if (list.isEmpty()) {
            // Empty data hides the entire carousel, header included, by setting this view GONE.
            renderReplacementView()
        } else {
            visibility = View.VISIBLE
            header.visibility = View.VISIBLE
            val flexboxLayout = generateFlexboxLayout()
            val cardWidth = computeCardWidth()
            val cardHeight = computeCardHeight()
            val normalGap = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)

            if (layout == LayoutEnum.GRID) {
                addView(flexboxLayout)
                // In a grid the flexbox's left padding supplies the leading gap, and each card
                // adds its own right margin.
                flexboxLayout.setPadding(normalGap, 0, 0, 0)
            } else {
                // Non-grid rows scroll sideways, and each card's left and right margins set the
                // spacing.
                val scrollView = HorizontalScrollView(context)
                addView(scrollView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                scrollView.addView(flexboxLayout)
            }

            list.forEachIndexed { index, data ->
                Log.d(TAG, "addView")
                val view = generateView(data)
                val lp = FlexboxLayout.LayoutParams(cardWidth, cardHeight)
                var leftGap = 0
                // In a row of 3 cards the right gaps are normalGap, normalGap, 0 and only card 0
                // gets a left gap, so gaps sit before the first card and between cards but not
                // after the last. A single card gets no right gap. In GRID every card, the last
                // included, gets the double margin on the right.
                val rightGap = when (layout) {
                    LayoutEnum.GRID -> context.resources.getDimensionPixelOffset(R.dimen.zn_margin_double)
                    else -> {
                        if (list.size > 1) {
                            if (index < list.size - 1) normalGap else 0
                        } else 0
                    }
                }
                // Every card gets the same top gap, separating it from the header or the row
                // above.
                val topGap = normalGap
                val bottomGap = 0

                if (layout != LayoutEnum.GRID && index == 0) leftGap = normalGap

                lp.setMargins(leftGap, topGap, rightGap, bottomGap)
                flexboxLayout.addView(view, lp)
            }
        }

        Profiler.instance.end("$TAG:renderUi")
    }

    // Recurses depth-first, so children are emptied before their parent; views that aren't
    // ViewGroups are left alone.
    private fun removeAllChildren(view: View) {
        if (view is ViewGroup) {
            for (it in 0 until view.childCount) {
                val subview = view.getChildAt(it)
                removeAllChildren(subview)
            }
            // A StationsCardView gets clean() before its children are detached.
            if (view is StationsCardView) view.clean()
            view.removeAllViews()
        }
    }

    /**
     * The content alignment depends on whether the carousel is laid out as a grid
     */
    private fun generateFlexboxLayout(): FlexboxLayout {
        return FlexboxLayout(context).apply {
            // GRID wraps rows from the left edge; otherwise SPACE_BETWEEN spreads the cards along
            // each row.
            if (layout == LayoutEnum.GRID) {
                flexDirection = FlexDirection.ROW
                flexWrap = FlexWrap.WRAP
                justifyContent = JustifyContent.FLEX_START
                alignContent = AlignContent.CENTER
            } else {
                flexDirection = FlexDirection.ROW
                flexWrap = FlexWrap.WRAP
                justifyContent = JustifyContent.SPACE_BETWEEN
                alignContent = AlignContent.FLEX_START
            }
            alignItems = AlignItems.CENTER
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun renderReplacementView() {
        visibility = View.GONE
    }

    // Shows the title, even when null, and recolours it.
    fun updateHeader() = header.run {
        text = title
        setTextColor(UIResources.instance.getColorG())
        visibility = View.VISIBLE
    }
}
