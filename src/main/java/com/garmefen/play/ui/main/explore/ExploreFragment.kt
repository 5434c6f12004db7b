/*
 * Runs the explore screen: a carousel, a banner, and a search view whose results fill a recycler
 * list narrowed by filter tabs. onCreateView gets the activity-scoped SearchViewModel and
 * subscribes to the UI event bus for theme and premium changes. onViewCreated wires the views and
 * listeners, then applies the theme. Query changes, submits and tab selections all go through
 * executeSearch, which records the query in lastSearchedContent and drops any result whose query
 * is no longer the latest. onDestroyView cleans the carousel and disposes every subscription held
 * in the one CompositeDisposable.
 */
package com.garmefen.play.ui.main.explore

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.search.SearchViewModel
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.carousel.CarouselView
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.internal.Util

class ExploreFragment : ContentFragment() {

    /**
     * Created in onCreateView and disposed in onDestroyView. It holds the event-bus subscription
     * and each search subscription, so all of them end with the view.
     */
    var subscriptions: CompositeDisposable? = null
    var searchResourceAdapter: SearchResourceAdapter? = null
    /**
     * The query last passed to executeSearch, even one too short to search. Tab changes rerun it,
     * and result callbacks compare against it to discard stale replies.
     */
    var lastSearchedContent: String? = null
    /**
     * Set from the selected tab position and read only when results arrive, inside
     * generateExploreItems.
     */
    var filterContentType: FilterContentType = FilterContentType.ALL
    /**
     * Assigned in onCreateView, before onViewCreated installs any listener that can call
     * executeSearch.
     */
    private lateinit var viewModel: SearchViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Obtained from the activity rather than the fragment, so the same instance is returned
        // across recreations of this fragment's view within that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(SearchViewModel::class.java)

        val root = inflater.inflate(R.layout.explore, container, false)

        // Listen to UI events to refresh the theme and the premium state
        subscriptions = CompositeDisposable()
        subscriptions?.add(UIEventBus.instance.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when(it) {
                        is ChangeTheme -> {
                            // Re-tints this fragment's own views and any Themable children of
                            // viewsList.
                            applyTheme()
                        }
                        is PremiumSubscription -> {
                            // Redraws every current search row. Before onViewCreated creates the
                            // adapter, the safe call makes this a no-op.
                            searchResourceAdapter?.notifyDataSetChanged()
                        }
                    }
                }, { e ->
                    Log.e(TAG, "Could not handle events on bus event", e)
                })
        )

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The !! makes view setup throw if getCarousels returns null for the explorer context.
        requireView().findViewById<CarouselView>(R.id.carousel).initialize(this, getCarousels(Carousel.ContextEnum.EXPLORER.toString())!!, Event.ScreenEnum.CAROUSEL)
        requireView().findViewById<ExploreBannerView>(R.id.banner).initialize(this)

        // Below API 21 there is no translucent status bar, so its background is hidden
        if (Build.VERSION.SDK_INT >= 21) {
            (requireView().findViewById<LinearLayout>(R.id.viewsList).layoutParams as FrameLayout.LayoutParams).topMargin = Utils.getStatusBarHeight(context)

            // A strip the height of the status bar fills the gap left by the views list's top
            // margin; applyTheme tints it.
            requireView().findViewById<View>(R.id.statusbarBackground).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.statusbarBackground).layoutParams.height = Utils.getStatusBarHeight(context)
        } else {
            requireView().findViewById<View>(R.id.statusbarBackground).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.searchIcon).setOnClickListener {
            // The icon is the only shown way to open the search view.
            requireView().findViewById<MaterialSearchView>(R.id.searchView).showSearch()
        }

        requireView().findViewById<MaterialSearchView>(R.id.searchView).setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewShown() {
                Log.d(TAG, "onSearchViewShown")
                // Results and filter tabs are visible only while the search view is shown;
                // onSearchViewClosed hides them again.
                requireView().findViewById<RecyclerView>(R.id.searchResults).visibility = View.VISIBLE
                requireView().findViewById<TabLayout>(R.id.searchFilterTab).visibility = View.VISIBLE
            }

            override fun onSearchViewClosed() {
                Log.d(TAG, "onSearchViewClosed")
                requireView().findViewById<RecyclerView>(R.id.searchResults).visibility = View.GONE
                requireView().findViewById<TabLayout>(R.id.searchFilterTab).visibility = View.GONE
            }
        })

        // The adapter starts with no items until executeSearch swaps data in.
        searchResourceAdapter = SearchResourceAdapter(context)
        requireView().findViewById<RecyclerView>(R.id.searchResults).adapter = searchResourceAdapter
        requireView().findViewById<RecyclerView>(R.id.searchResults).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<MaterialSearchView>(R.id.searchView).setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                executeSearch(query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke starts a search just as a submit does. Short or empty text only
                // clears the list.
                executeSearch(newText)
                return true
            }
        })

        requireView().findViewById<MaterialSearchView>(R.id.searchView).setHint(StringsManager.instance.getString(R.string.an_explore_search_placeholder))

        // Setup the tabs
        requireView().findViewById<TabLayout>(R.id.searchFilterTab).addTab(requireView().findViewById<TabLayout>(R.id.searchFilterTab).newTab()
                .setText(R.string.an_tab_all))
        requireView().findViewById<TabLayout>(R.id.searchFilterTab).addTab(requireView().findViewById<TabLayout>(R.id.searchFilterTab).newTab()
                .setText(R.string.an_search_stations))
        requireView().findViewById<TabLayout>(R.id.searchFilterTab).addTab(requireView().findViewById<TabLayout>(R.id.searchFilterTab).newTab()
                .setText(R.string.an_search_shows))
        // The fourth tab exists only for mixed content, so position 3, and with it VIDEOS, can
        // only be chosen then.
        if (ApplicationsManager.INSTANCE.getContentType() == Application.ContentTypeEnum.MIXED) {
            requireView().findViewById<TabLayout>(R.id.searchFilterTab).addTab(requireView().findViewById<TabLayout>(R.id.searchFilterTab).newTab()
                    .setText(R.string.an_videos))
        }

        requireView().findViewById<TabLayout>(R.id.searchFilterTab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions follow the order the tabs were added above: 0 all, 1 stations, 2
                // shows, 3 videos. A null tab keeps the previous filter but still reruns the
                // search.
                if (tab != null && tab.position == 0) {
                    filterContentType = FilterContentType.ALL
                } else if (tab != null && tab.position == 1) {
                    filterContentType = FilterContentType.STATIONS
                } else if (tab != null && tab.position == 2) {
                    filterContentType = FilterContentType.SHOWS
                } else if (tab != null && tab.position == 3) {
                    filterContentType = FilterContentType.VIDEOS
                }

                // Reruns the stored query under the new filter. If that query was empty or short,
                // this just clears the list again.
                executeSearch(lastSearchedContent)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })

        applyTheme()
    }

    private fun isQueryEligibleForSearch(query: String): Boolean {
        // Minimum length is 3: "ab" clears the results, while "abc" triggers a search.
        return query.length >= 3;
    }

    private fun executeSearch(query: String?) {
        // The spinner is shown first and each branch hides it, except a result for a superseded
        // query, which leaves it for the newer search to hide.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // Stored before any check, so even an empty or short query marks earlier pending results
        // as stale. For example, typing "rock" then deleting to "ro" sets this to "ro", so a late
        // "rock" reply is ignored.
        lastSearchedContent = query
        // Queries that isEmptyString rejects, and those under the minimum length, clear the list
        // instead of searching.
        if (!Util.isEmptyString(query)) {
            if (isQueryEligibleForSearch(query!!)) {
                // Tracked for every eligible query, so each keystroke past the length limit is
                // counted.
                StatisticsManager.instance.trackSearch(query)

                // Each search subscription is added to the composite and stays there until
                // onDestroyView disposes it.
                subscriptions?.add(viewModel.performSearch(query)
                    .subscribe({ it ->
                        // Ensure it is the latest one
                        if (query == lastSearchedContent) {
                            // Items are built with the filter current when the reply arrives, not
                            // when it was requested.
                            searchResourceAdapter?.swapData(it.generateExploreItems(filterContentType))
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        }
                    }, { e ->
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // Any error hides the spinner, regardless of whether its query is still
                        // the latest.
                        Log.e(TAG, "Failed to retrieve search results", e)
                    }))
            } else {
                searchResourceAdapter?.swapData(emptyList())
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        } else {
            searchResourceAdapter?.swapData(emptyList())
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        // Cleanup runs before super.onDestroyView, while the view can still be looked up.
        requireView().findViewById<CarouselView>(R.id.carousel)?.clean()
        subscriptions?.dispose()

        super.onDestroyView()
    }

    @Suppress("deprecation")
    fun applyTheme() {
        // The root uses colorB1 directly. The header, status strip and result list pass it to
        // getColorWithOpacity with 90, and the tabs with 99.
        view?.setBackgroundColor(UIResources.instance.colorB1)

        requireView().findViewById<ImageView>(R.id.headerImage).setImageResource(UIResources.instance.logoImage)
        requireView().findViewById<ImageView>(R.id.headerImage).setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorB1, 90))
        requireView().findViewById<View>(R.id.statusbarBackground).setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorB1, 90))

        // Only direct children of viewsList that implement Themable are re-themed here; nested
        // views are not visited.
        for (i in 0..requireView().findViewById<LinearLayout>(R.id.viewsList).childCount - 1) {
            if (requireView().findViewById<LinearLayout>(R.id.viewsList).getChildAt(i) is Themable) {
                (requireView().findViewById<LinearLayout>(R.id.viewsList).getChildAt(i) as Themable).applyTheme()
            }
        }

        requireView().findViewById<ImageView>(R.id.searchIcon).setColorFilter(UIResources.instance.colorA)

        requireView().findViewById<RecyclerView>(R.id.searchResults).setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorB1, 90))
        // The back arrow is loaded and tinted with colorA via SRC_ATOP, the same color as the
        // search icon filter.
        val backDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_navigation_arrow_back)
        backDrawable?.setColorFilter(UIResources.instance.colorA, PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<MaterialSearchView>(R.id.searchView).setBackIcon(backDrawable)

        requireView().findViewById<TabLayout>(R.id.searchFilterTab).setBackgroundColor(Utils.getColorWithOpacity(UIResources.instance.colorB1, 99))
        // Unselected tab labels use colorG and the selected one uses colorA.
        requireView().findViewById<TabLayout>(R.id.searchFilterTab).setTabTextColors(UIResources.instance.colorG, UIResources.instance.colorA)
    }

    /**
     * Returns true only when it closed an open search; otherwise it leaves the back press to the
     * caller.
     */
    fun onBackPressed(): Boolean {
        // Close the search view if opened
        var onBackHandled = false
        if (requireView().findViewById<MaterialSearchView>(R.id.searchView).isSearchOpen) {
            requireView().findViewById<MaterialSearchView>(R.id.searchView).closeSearch()
            onBackHandled = true
        }

        return onBackHandled
    }
}
