/*
 * Builds a vertical stack of carousel rows from a stream of Carousel records, adding one child
 * view for each record whose type string matches channels, stations or streams. initialize stores
 * the fragment, screen and audio flag and then subscribes. Each emission replaces the list and
 * rebuilds every row through renderUi. A null observable, an error or an empty list hides the
 * whole view instead. The view starts hidden and becomes visible once a recognised row is added;
 * clean disposes the subscription so that later emissions no longer rebuild rows.
 */
package com.garmefen.play.ui.main.carousel

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.garmefen.play.Profiler
import com.garmefen.play.data.realm.model.Carousel
import com.garmefen.play.model.Carousel as CarouselCategory
import com.garmefen.play.model.Event
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class CarouselView: LinearLayout, Themable {
    private var contentFragment: ContentFragment? = null
    /**
     * Used both as the log tag and as the prefix of the profiler key in initialize.
     */
    val TAG = javaClass.simpleName;
    private var list: List<Carousel>? = null
    private var subscription: Disposable? = null
    private var screenEnum: Event.ScreenEnum? = null
    /**
     * Overwritten by initialize and passed unchanged to every child carousel built in renderUi.
     */
    private var isFromAudioScreen = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        orientation = VERTICAL
        // Stays hidden until renderUi adds at least one recognised carousel, so an empty or failed
        // load takes no space.
        visibility = View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only children present at inflation are themed here; rows added later in renderUi are not
        // passed through this loop.
        applyTheme()
    }

    override fun applyTheme() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Themable) {
                child.applyTheme()
            }
        }
    }

    /**
     * Must run before any emission reaches renderUi, because renderUi dereferences screenEnum with
     * !!.
     */
    fun initialize(
        fragment: ContentFragment,
        observable: Observable<List<Carousel>>?,
        screenEnum: Event.ScreenEnum,
        isFromAudioScreen: Boolean = true
    ) {
        Profiler.getInstance().start("$TAG:initialize");
        this.contentFragment = fragment
        this.screenEnum = screenEnum
        this.isFromAudioScreen = isFromAudioScreen

        // A null observable hides the view at once, and the safe call below then leaves
        // subscription null.
        if (observable == null) {
            renderReplacementView()
        }

        // renderUi adds and removes views, so the observable has to deliver on the Android main
        // thread.
        subscription = observable?.subscribe({channels ->
            list = channels
            renderUi()
        },{e->
            Log.e(TAG, "Failed to initialize", e)
            renderReplacementView()
        })

        Profiler.getInstance().end("$TAG:initialize");
    }


    private fun renderUi() {
        Log.v(TAG, "renderUi:")
        // An empty list only hides the container and returns early, so rows from an earlier
        // emission stay attached but are not shown.
        if (list ==null || list!!.isEmpty()) {
            Log.v(TAG, "No carousels")
            renderReplacementView()
            return
        }
        Log.v(TAG, "Carousels: ${list!!.size}")
        // Clears the rows of the previous emission so that each emission rebuilds the stack
        // instead of appending to it.
        removeAllViews()
        // Types are matched by comparing the stored string with each enum's toString(). A record
        // of any other type adds nothing and leaves visibility unchanged.
        list?.forEach {carousel ->
            when {
                (carousel.type == CarouselCategory.TypeEnum.CHANNELS.toString()) -> {
                    val channelsCarouselView = ChannelsCarouselView(context)
                    this.addView(
                        channelsCarouselView,
                        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    )

                    // A CHANNELS record must carry a non-null channels list, otherwise the !!
                    // throws during rendering.
                    channelsCarouselView.initialize(
                        carousel.channels!!,
                        carousel.name,
                        screenEnum!!,
                        carousel.layoutEnum,
                        columns = carousel.columns,
                        isFromAudioScreen = isFromAudioScreen)

                    visibility = View.VISIBLE
                }
                (carousel.type == CarouselCategory.TypeEnum.STATIONS.toString()) -> {
                    val stationsCarouselView = StationsCarouselView(context)
                    this.addView(
                        stationsCarouselView,
                        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    )

                    stationsCarouselView.initialize(
                        carousel.stations!!, carousel.name,
                        screenEnum!!,
                        carousel.layoutEnum,
                        columns = carousel.columns,
                        isFromAudioScreen = isFromAudioScreen
                    )

                    visibility = View.VISIBLE
                }
                (carousel.type == CarouselCategory.TypeEnum.STREAMS.toString()) -> {
                    val streamsCarouselView = StreamsCarouselView(context)
                    this.addView(
                        streamsCarouselView,
                        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    )

                    streamsCarouselView.initialize(
                        carousel.streams!!, carousel.name,
                        screenEnum!!,
                        carousel.layoutEnum,
                        columns = carousel.columns,
                        isFromAudioScreen = isFromAudioScreen
                    )

                    visibility = View.VISIBLE
                }
            }
        }


    }

    fun clean() {
        // After disposal no further emission reaches renderUi; the rows already built stay in
        // place.
        subscription?.dispose()
        subscription = null
    }

    /**
     * Only hides the view; existing children are neither removed nor reset.
     */
    fun renderReplacementView() {
        visibility = View.GONE;
    }
}
