/*
 * Assembles the home tab from self-contained section views. onViewCreated hands each section this
 * fragment to initialize, onDestroyView calls clean on each, and applyTheme recolors the header
 * and the Themable children of viewsList. The fragment's own Rx work (the theme listener, the
 * pager watch and the empty-home check) goes into one CompositeDisposable that is created in
 * onCreateView and disposed in onDestroyView. combineLatest emits only after all four lists have
 * emitted at least once, so the empty card keeps its layout visibility until then.
 */
package com.garmefen.play.ui.main.home

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Event
import com.garmefen.play.data.realm.model.Pager
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.carousel.CarouselView
import com.garmefen.play.ui.main.explore.RecommendedChannelsView
import com.garmefen.play.ui.main.explore.RecommendedStationsView
import com.garmefen.play.ui.views.CreateWorkspaceView
import com.garmefen.play.ui.views.DownloadsCardView
import com.garmefen.play.ui.views.FavouriteSectionsView
import com.garmefen.play.ui.views.Themable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function4

/**
 * Home tab: the promo pager, what was played last, the favourites, the downloads card and the home
 * carousels; with no favourites and nothing played yet it offers to find stations and shows.
 */
class HomeFragment : ContentFragment() {

    /**
     * Holds the Rx work belonging to one view of this fragment; it is null until onCreateView
     * runs.
     */
    var subscriptions: CompositeDisposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.home, container, false)

        subscriptions = CompositeDisposable()
        // Theme changes from anywhere in the app recolor this tab; the events move to the main
        // thread because applyTheme touches views.
        subscriptions?.add(UIEventBus.instance.observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { applyTheme() })

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pager is initialized first, and the observable below only sets its visibility.
        view.findViewById<HomePagerView>(R.id.homePager).initialize(this)
        // The pager and its tabs are shown while the home pager has links.
        getPagerObservable(Pager.HOME_PAGER)?.subscribe({ pager ->
            view.findViewById<HomePagerView>(R.id.homePager).updateVisiblity(if (pager?.links.isNullOrEmpty()) View.GONE else View.VISIBLE)
        }, { e -> Log.e(TAG, "Could not read the home pager", e) })?.let { subscriptions?.add(it) }
        // Each section receives the fragment when it is initialized, and DownloadsCardView is the
        // only one that takes no argument. Every section has a matching clean() in onDestroyView,
        // so a section added here needs one there too.
        view.findViewById<RecommendedStationsView>(R.id.recommendedStations).initialize(this)
        view.findViewById<RecommendedChannelsView>(R.id.recommendedChannels).initialize(this)
        view.findViewById<ContinueListeningStreamsView>(R.id.continueListening).initialize(this)
        view.findViewById<ContinueWatchingVideoStreamsView>(R.id.continueWatching).initialize(this)
        view.findViewById<FavouriteSectionsView>(R.id.favouriteSections).initialize(this)
        view.findViewById<DownloadsCardView>(R.id.downloadsCard).initialize()
        // The carousel gets the carousels for the HOME context and reports its events under the
        // CAROUSEL screen.
        view.findViewById<CarouselView>(R.id.carousel).initialize(this, getCarousels(Carousel.ContextEnum.HOME.toString()), Event.ScreenEnum.CAROUSEL)
        view.findViewById<CreateWorkspaceView>(R.id.createWorkspace).initialize(this)

        // The list starts below the translucent status bar, as on the other tabs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (view.findViewById<LinearLayout>(R.id.viewsList).layoutParams as FrameLayout.LayoutParams).topMargin = Utils.getStatusBarHeight(context)
            // The strip behind the status bar is shown and sized to the same height as the list's
            // top margin, so it covers exactly the band above the list.
            view.findViewById<View>(R.id.statusbarBackground).visibility = View.VISIBLE
            view.findViewById<View>(R.id.statusbarBackground).layoutParams.height = Utils.getStatusBarHeight(context)
        } else {
            // Before Lollipop there is no strip, and the list keeps the margin from its layout.
            view.findViewById<View>(R.id.statusbarBackground).visibility = View.GONE
        }

        // Nothing followed and nothing played: the empty home card is shown instead.
        subscriptions?.add(Observable.combineLatest(getFavoriteStationsObservable(), getFavoriteChannelsObservable(),
                getRecentLiveStreamsObservable(), getRecentPodcastsObservable(),
                Function4<List<Station>, List<Channel>, List<Stream>, List<Stream>, Boolean> { stations, channels, liveStreams, podcasts ->
                    stations.isEmpty() && channels.isEmpty() && liveStreams.isEmpty() && podcasts.isEmpty()
                })
                .subscribe({ empty ->
                    view.findViewById<CreateWorkspaceView>(R.id.createWorkspace).visibility = if (empty) View.VISIBLE else View.GONE
                }, { e ->
                    Log.e(TAG, "Could not check for an empty home", e)
                }))

        // The first theming runs here, after all sections are set up, because applyTheme reaches
        // views through requireView(), which throws while no view is set.
        applyTheme()
        // The first screen is ready: a target in the launch intent (a tapped notification) opens now.
        view.post { (activity as? MainActivity)?.openTarget() }
    }

    override fun onDestroyView() {
        // The sections are cleaned and the subscriptions disposed before super.onDestroyView(),
        // while requireView() still returns the view.
        requireView().findViewById<HomePagerView>(R.id.homePager).clean()
        requireView().findViewById<ContinueListeningStreamsView>(R.id.continueListening).clean()
        requireView().findViewById<ContinueWatchingVideoStreamsView>(R.id.continueWatching).clean()
        requireView().findViewById<FavouriteSectionsView>(R.id.favouriteSections).clean()
        requireView().findViewById<RecommendedStationsView>(R.id.recommendedStations).clean()
        requireView().findViewById<RecommendedChannelsView>(R.id.recommendedChannels).clean()
        requireView().findViewById<DownloadsCardView>(R.id.downloadsCard).clean()
        requireView().findViewById<CarouselView>(R.id.carousel).clean()
        requireView().findViewById<CreateWorkspaceView>(R.id.createWorkspace).clean()
        // Dispose, unlike clear, leaves the container unusable, so onCreateView creates a new one
        // for the next view.
        subscriptions?.dispose()
        super.onDestroyView()
    }

    fun applyTheme() {
        // view?. tolerates a missing view, but the lines after it use requireView(), so the method
        // may only run while the view exists.
        view?.setBackgroundColor(UIResources.instance.colorB1)
        requireView().findViewById<ImageView>(R.id.headerImage).setImageResource(UIResources.instance.logoImage)
        // The header and the status bar strip get the same color, derived from colorB1 by
        // Utils.getColorWithOpacity with 90.
        requireView().findViewById<ImageView>(R.id.headerImage).setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorB1, 90))
        requireView().findViewById<View>(R.id.statusbarBackground).setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorB1, 90))

        val viewsList = requireView().findViewById<LinearLayout>(R.id.viewsList)
        // Only direct children of viewsList that implement Themable are recolored; other children
        // and more deeply nested views are skipped.
        for (i in 0 until viewsList.childCount) {
            (viewsList.getChildAt(i) as? Themable)?.applyTheme()
        }
    }
}
