/*
 * Hosts the favourite stations and channels sections and an empty-favourites prompt, which it
 * shows only when both favourite lists are empty and there are recent live streams or podcasts.
 * After inflation, initialize subscribes to the fragment's observables. Each emission stores its
 * list or flag in a field and calls renderUi, which recomputes the prompt's visibility from all
 * three fields together. clean disposes every subscription and drops the fragment reference, so
 * later emissions no longer reach this view.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.model.Event
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.home.FavoriteChannelsView
import com.garmefen.play.ui.main.home.FavoriteStationsView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

class FavouriteSectionsView : LinearLayout, Themable {
    val TAG = javaClass.simpleName
    private var favStations: List<Station> = listOf()
    private var favChannels: List<Channel> = listOf()
    private var fragment: ContentFragment? = null
    private var stationSubscription: Disposable? = null
    private var channelSubscription: Disposable? = null
    private var streamsSubscription: Disposable? = null
    private var activeLiveStreams: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Runs after whichever constructor is used and attaches the inflated children to this layout,
     * which is what lets the findViewById lookups below find the two sections and the prompt.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.favorite_section_view, this, true)
    }

    override fun applyTheme() {
        findViewById<FavoriteChannelsView>(R.id.favoriteChannels).applyTheme()
        findViewById<FavoriteStationsView>(R.id.favoriteStations).applyTheme()
        findViewById<FavouriteView>(R.id.favoriteEmpty).applyTheme()
    }

    /**
     * Each field is nulled after disposal, so a second call finds nothing left to dispose.
     */
    fun clean() {
        fragment = null
        stationSubscription?.dispose()
        stationSubscription = null
        channelSubscription?.dispose()
        channelSubscription = null
        streamsSubscription?.dispose()
        streamsSubscription = null
    }

    fun initialize(contentFragment: ContentFragment) {
        Profiler.instance.start("$TAG:initialize")
        this.fragment = contentFragment
        findViewById<FavoriteStationsView>(R.id.favoriteStations).initialize()
        findViewById<FavoriteChannelsView>(R.id.favoriteChannels).initialize()
        // If the fragment exposes no station observable, the subscription stays null and
        // favStations keeps its empty default.
        stationSubscription = this.fragment?.favoriteStationsObservable?.subscribe({
            this.favStations = it
            findViewById<FavoriteStationsView>(R.id.favoriteStations).setStations(it, Event.ScreenEnum.FAVORITE)
            renderUi()
        }, {
            Log.d(TAG, "failed to load favorite stations")
        })
        // Channel emissions less than a second apart collapse into the last one, delivered on the
        // main thread, so a burst of favourite changes causes only one section update and one
        // renderUi.
        channelSubscription = this.fragment?.favoriteChannelsObservable?.debounce(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())?.subscribe({
            this.favChannels = it
            findViewById<FavoriteChannelsView>(R.id.favoriteChannels).setChannels(it, Event.ScreenEnum.FAVORITE)
            renderUi()
        }, {
            Log.d(TAG, "failed to load favorite channels")
        })
        // combineLatest emits only once both sources have emitted at least once; until then
        // activeLiveStreams stays false and the prompt stays hidden. For example, live [] and
        // podcasts [one item] gives true.
        streamsSubscription = Observable.combineLatest(contentFragment.recentLiveStreamsObservable,
                contentFragment.recentPodcastsObservable, BiFunction<List<Stream>, List<Stream>, Boolean> { t1, t2 ->
            t1.isNotEmpty() || t2.isNotEmpty()
        })
                .subscribe({
                    activeLiveStreams = it
                    renderUi()
                }, {
                    Log.e(TAG, "Failed to initialize recent streams....", it)
                })
        Profiler.instance.end("$TAG:initialize")
    }

    fun renderUi() {
        Profiler.instance.start("$TAG:renderUi")
        // GONE rather than INVISIBLE, so the hidden prompt takes no space in the layout.
        findViewById<FavouriteView>(R.id.favoriteEmpty).visibility = if (showFavoriteEmpty()) View.VISIBLE else View.GONE
        Profiler.instance.end("$TAG:renderUi")
    }

    @Synchronized
    fun showFavoriteEmpty(): Boolean {
        // For example, no stations, no channels and one recent podcast make the prompt visible; a
        // single favourite, or no recent streams at all, hide it.
        return favStations?.size == 0 && favChannels?.size == 0 && activeLiveStreams;
    }
}
