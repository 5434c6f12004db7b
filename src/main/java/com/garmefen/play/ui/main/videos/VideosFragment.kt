/*
 * Builds the videos screen: it inflates the layout and passes itself as the content source to a
 * carousel and two recommendation views. It asks the stations manager to refresh recommended video
 * content and shows a placeholder message while no video carousels are available. Theme changes
 * arrive on the UI event bus and are observed on the main thread, where applyTheme recolours the
 * header, the status bar strip, the themable rows, the back arrow and the placeholder text. Both
 * subscriptions are created in the view callbacks and disposed in onDestroyView, along with the
 * carousel's own clean-up.
 */
package com.garmefen.play.ui.main.videos

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.carousel.CarouselView
import com.garmefen.play.ui.main.videos.shows.RecommendedVideoShowsView
import com.garmefen.play.ui.main.videos.stations.RecommendedLiveVideosView
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class VideosFragment : ContentFragment() {

    /**
     * Watches the video carousel list to toggle the empty-state text; it is replaced on each
     * onViewCreated and disposed with the view.
     */
    var carouselSubscriptions: Disposable? = null
    /**
     * Theme-change subscription opened in onCreateView; because it calls applyTheme, which needs
     * the view, it is disposed in onDestroyView.
     */
    var uiSubscription: Disposable? = null

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? = inflater.inflate(R.layout.videos_fragment, container, false).apply {

        uiSubscription = UIEventBus.getInstance()
                .observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    applyTheme()
                }
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getCarousels must return an observable here, or the !! throws; the same source is
        // subscribed again below for the empty-state text.
        view.findViewById<CarouselView>(R.id.carousel)?.initialize(
                this,
                getCarousels(Carousel.ContextEnum.VIDEO.toString())!!,
                Event.ScreenEnum.CAROUSEL,
                false
        )
        view.findViewById<RecommendedLiveVideosView>(R.id.recommendedLiveVideos)?.initialize(this)
        view.findViewById<RecommendedVideoShowsView>(R.id.recommendedVideoShows)?.initialize(this)


        // From Lollipop on, the list is pushed below the status bar, and a strip of the status
        // bar's height is shown behind it. The cast requires the list to carry FrameLayout params.
        // On older versions the strip is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (view.findViewById<LinearLayout>(R.id.viewsList).layoutParams as FrameLayout.LayoutParams).topMargin = Utils.getStatusBarHeight(context)

            requireView().findViewById<View>(R.id.statusbarBackground)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.statusbarBackground)
                    ?.layoutParams?.height = Utils.getStatusBarHeight(context)
        } else
            requireView().findViewById<View>(R.id.statusbarBackground)?.visibility = View.GONE

        StationsManager.getInstance().apply {
            // pull data
            refreshRecommended(Application.ContentTypeEnum.VIDEO.toString())
        }

        // Disposing first keeps a repeated onViewCreated from leaving an earlier subscription
        // running.
        carouselSubscriptions?.dispose()
        carouselSubscriptions =
                getCarousels(Carousel.ContextEnum.VIDEO.toString())?.subscribe({ carousels ->
                    if (carousels == null || carousels.isEmpty())
                        // A null or empty carousel list shows the localized no-content message;
                        // any non-empty list clears it.
                        requireView().findViewById<TextView>(R.id.noVideos_textView)
                                ?.text = StringsManager.getInstance().getString(R.string.an_no_video_content)
                    else
                        requireView().findViewById<TextView>(R.id.noVideos_textView)?.text = null
                }, {})

        // Applied once here so the first render matches the current theme without waiting for a
        // ChangeTheme event.
        applyTheme()
    }

    override
    fun onDestroyView() {
        // Runs before super.onDestroyView, while requireView still returns the view, so the
        // carousel and both subscriptions are released first.
        requireView().findViewById<CarouselView>(R.id.carousel)?.clean()
        uiSubscription?.dispose()
        carouselSubscriptions?.dispose()
        super.onDestroyView()
    }

    fun applyTheme(){
        this.view?.setBackgroundColor(UIResources.getInstance().colorB1)
        requireView().findViewById<ImageView>(R.id.headerImage).setImageResource(UIResources.getInstance().logoImage)
        requireView().findViewById<ImageView>(R.id.headerImage).setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorB1, 90))
        requireView().findViewById<View>(R.id.statusbarBackground).setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorB1, 90))

        // Only children implementing Themable are re-themed; the other children of the list keep
        // their colours.
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.viewsList).childCount) {
            if (requireView().findViewById<LinearLayout>(R.id.viewsList).getChildAt(i) is Themable)
                (requireView().findViewById<LinearLayout>(R.id.viewsList).getChildAt(i) as Themable)
                        .applyTheme()
        }
        // Change the back button color
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_navigation_arrow_back)
                ?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)

        requireView().findViewById<TextView>(R.id.noVideos_textView)
                ?.setTextColor(UIResources.getInstance().colorT)
    }
}
