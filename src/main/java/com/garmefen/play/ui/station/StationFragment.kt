/*
 * Shows one station's content as a ViewPager of audio, video and chat pages, with a custom row of
 * up to three tab buttons above it. A new view reads the station id and a start-on-audio flag from
 * the arguments, listens on the UI event bus for theme changes, then asks StationsManager to
 * refresh the station. When the refresh calls back, it subscribes to the station, works out its
 * content type and builds the pages, tabs and margins in renderUi. Tab clicks and page swipes both
 * pass through onPageSelected, which keeps the highlighted tab in step with selectedPage.
 */
package com.garmefen.play.ui.station

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application.ContentTypeEnum
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.station.*

class StationFragment : ContentFragment(), ViewPager.OnPageChangeListener,
    View.OnClickListener {

  // Holds the event bus subscription for the current view. It is disposed in onDestroy and
  // replaced whenever a view is created again.
  var subscriptions: CompositeDisposable? = null
  // The single live station subscription. It is disposed before each new subscribe so callbacks
  // from an earlier refresh stop arriving.
  var loadStationDisposable: Disposable? = null
  var station: Station? = null
  var pageAdapter: StationPageAdapter? = null
  // Index of the highlighted tab, starting at 0. applyTheme reapplies it so a theme change
  // recolors the right tab.
  var selectedPage: Int = 0
  // Stays null until the station loads, and renderViewPager treats null like MIXED.
  var contentType: ContentTypeEnum? = null
  var stationId: String? = null

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.station, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Throws if the arguments or the id are missing. newInstance always stores both.
    stationId = arguments!!.getString(KEY_STATION_ID)!!
    // Keeps the field's current value as the default when the key is absent.
    isAudioFirst = arguments!!.getBoolean(KEY_IS_FROM_AUDIO, isAudioFirst)
    (activity as AppCompatActivity).setSupportActionBar(toolbar)
    Profiler.getInstance().start("StationFragment:onViewCreated")
    // A view created again replaces the earlier view's subscriptions.
    subscriptions?.dispose()
    subscriptions = CompositeDisposable()
    // Only ChangeTheme events are acted on. Under RxJava's contract, an error ends this
    // subscription after it is logged.
    subscriptions?.add(
        UIEventBus.getInstance()
            .observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
              if (event is ChangeTheme) {
                applyTheme()
              }
            }) { exception -> Log.e(TAG, "Could not handle events on bus event", exception) })

    applyTheme()

    loadStation()

    applyTheme()

    setupClickListeners()
  }

  private fun setupClickListeners() {
    close_imageView.setOnClickListener(this)
    firstButton.setOnClickListener(this)
    secondButton.setOnClickListener(this)
    thirdButton.setOnClickListener(this)
    share.setOnClickListener(this)
  }

  private fun updateStatusBarMargin() {
    // The elvis binds before the comparison, so a null adapter counts as one page. With two or
    // more pages the status bar margin goes on the tab row; otherwise the tab row is GONE, so the
    // pager gets the margin instead.
    if (pageAdapter?.count ?: 1 >= 2) {
      val topViewLayoutParams = tabs_layout.layoutParams as ViewGroup.MarginLayoutParams
      topViewLayoutParams.topMargin = Utils.getStatusBarHeight(activity)
      tabs_layout.layoutParams = topViewLayoutParams
      tabs_layout.invalidate()
    } else {
      val topViewLayoutParams = viewPager.layoutParams as ViewGroup.MarginLayoutParams
      topViewLayoutParams.topMargin = Utils.getStatusBarHeight(activity)
      viewPager.layoutParams = topViewLayoutParams
      viewPager.invalidate()
    }
  }

  var isAudioFirst: Boolean = true

  // Shows the loading view while station is null. The subscription is made only inside the refresh
  // callback, on the UI thread, and each callback replaces the earlier subscription.
  private fun loadStation() {
    Profiler.getInstance().start("StationFragment:loadStation")
    updateLoadingVisibility()
    StationsManager.getInstance()
        .refreshStationOnUIThread(stationId!!, realm!!) {
          Log.d(TAG, "refreshStationOnUIThread " + this.toString())

          activity?.runOnUiThread {
            loadStationDisposable?.dispose()
            loadStationDisposable =
                getStationObservable(stationId!!)
                    ?.subscribe({ station ->
                      val hasAudio = station.hasAudioContentType()
                      val hasVideo = station.hasVideoContentType()

                      this.station = station
                      // Both audio and video gives MIXED and audio alone gives AUDIO. Any other
                      // case, including neither, gives VIDEO.
                      contentType =
                          if (hasAudio && hasVideo) {
                            ContentTypeEnum.MIXED
                          } else if (hasAudio) {
                            ContentTypeEnum.AUDIO
                          } else {
                            ContentTypeEnum.VIDEO
                          }
                      renderUi()
                    }) { exception -> Log.e(TAG, "loadStation", exception) }
          }
        }
    Profiler.getInstance().end("StationFragment:loadStation")
  }

  // Must run after station and contentType are set: the pages depend on contentType and the chat
  // topic, and the margin depends on the new adapter's count.
  internal fun renderUi() {
    Log.d(TAG, "StationFragment renderUi")
    renderViewPager()
    updateStatusBarMargin()
    viewPager?.isEnabled = true
    updateLoadingVisibility()
  }

  private fun renderViewPager() {
    val pages = ArrayList<StationPage>()

    // Translations
    firstButton.text = StringsManager.getInstance().getString(R.string.an_tab_audio)
    secondButton.text = StringsManager.getInstance().getString(R.string.an_tab_video)

    // Example: MIXED with a chat topic gives [AUDIO, VIDEO, CHAT], three visible tabs and an
    // offscreen limit of 3, so every page stays alive.
    when (contentType) {
      ContentTypeEnum.VIDEO -> {
        pages.add(StationPage.VIDEO)
      }
      ContentTypeEnum.AUDIO -> {
        pages.add(StationPage.AUDIO)
      }
      else -> {
        pages.add(StationPage.AUDIO)
        pages.add(StationPage.VIDEO)

        firstButton.text = StringsManager.getInstance().getString(R.string.an_tab_audio)
        secondButton.text = StringsManager.getInstance().getString(R.string.an_tab_video)
      }
    }

    if (station?.chatTopic != null) {
      pages.add(StationPage.CHAT)
    }

    pageAdapter = StationPageAdapter(childFragmentManager, activity!!, stationId!!, pages)

    // The page change listener is added only when tabs are shown, because there is nothing to
    // highlight otherwise.
    if (pages.size <= 1) { // Hide tabs for single tab view
      tabs_layout.visibility = View.GONE
    } else {
      tabs_layout.visibility = View.VISIBLE
      viewPager.addOnPageChangeListener(this)
      // Tab labels come from the page titles in order, so button index equals page index, matching
      // the indices used in onClick.
      firstButton.text = StringsManager.getInstance().getString(pages[0].title)
      secondButton.text = StringsManager.getInstance().getString(pages[1].title)

      if (pages.size > 2) {
        thirdButton_bg.visibility = View.VISIBLE
        thirdButton.visibility = View.VISIBLE
        thirdButton.text = StringsManager.getInstance().getString(pages[2].title)
      } else {
        thirdButton_bg.visibility = View.GONE
        thirdButton.visibility = View.GONE
      }
    }

    viewPager.visibility = View.VISIBLE
    viewPager.adapter = pageAdapter
    viewPager.offscreenPageLimit = pageAdapter?.getCount() ?: 1

    // Starts on the second page only when asked and when one exists. onPageSelected is also called
    // directly so the highlight is right even when no listener is attached or the page does not
    // change.
    if (!isAudioFirst && pages.size > 1) {
      onPageSelected(1)
      viewPager?.setCurrentItem(1, false) // don't animate
    } else {
      onPageSelected(0)
    }
  }

  private fun updateLoadingVisibility() {
    if (station == null) {
      loadingView?.visibility = View.VISIBLE
    } else {
      loadingView?.visibility = View.GONE
    }
  }

  // Safe calls let this run before or after the views exist. It ends by reapplying the tab
  // highlight, because tab text colors come from the theme.
  private fun applyTheme() {
    loadingView?.indeterminateDrawable?.setColorFilter(
        UIResources.getInstance().colorA,
        PorterDuff.Mode.MULTIPLY
    )
    view?.setBackgroundColor(UIResources.getInstance().colorB1)
    close_imageView?.background?.setColorFilter(
        UIResources.getInstance().colorB2, PorterDuff.Mode.SRC_ATOP
    )
    closeBg_imageView?.background?.setColorFilter(UIResources.getInstance().colorT,
        PorterDuff.Mode.SRC_ATOP)
    closeBg_imageView?.alpha = 0.05f
    firstButton_bg?.background?.setColorFilter(UIResources.getInstance().colorT,
        PorterDuff.Mode.SRC_ATOP)
    secondButton_bg?.background?.setColorFilter(UIResources.getInstance().colorT,
        PorterDuff.Mode.SRC_ATOP)
    thirdButton_bg?.background?.setColorFilter(UIResources.getInstance().colorT,
        PorterDuff.Mode.SRC_ATOP)
    onPageSelected(selectedPage)
  }

  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

  // Any position above 1 highlights the third tab. The selected tab gets a fully opaque background
  // and colorB2 text; the others get 0.05 alpha and colorT text.
  override fun onPageSelected(position: Int) {
    Log.v(TAG, "onPageSelected $position, ${pageAdapter?.getCount()}")
    selectedPage = position
    if (position == 0) { // First tab selected
      firstButton_bg?.alpha = 1.0F
      firstButton?.setTextColor(UIResources.getInstance().colorB2)
      secondButton_bg?.alpha = 0.05F
      secondButton?.setTextColor(UIResources.getInstance().colorT)
      thirdButton_bg?.alpha = 0.05F
      thirdButton?.setTextColor(UIResources.getInstance().colorT)
    } else if (position == 1) { // Second tab selected
      firstButton_bg?.alpha = 0.05F
      firstButton?.setTextColor(UIResources.getInstance().colorT)
      secondButton_bg?.alpha = 1.0F
      secondButton?.setTextColor(UIResources.getInstance().colorB2)
      thirdButton_bg?.alpha = 0.05F
      thirdButton?.setTextColor(UIResources.getInstance().colorT)
    } else { // Third tab selected
      firstButton_bg?.alpha = 0.05F
      firstButton?.setTextColor(UIResources.getInstance().colorT)
      secondButton_bg?.alpha = 0.05F
      secondButton?.setTextColor(UIResources.getInstance().colorT)
      thirdButton_bg?.alpha = 1.0F
      thirdButton?.setTextColor(UIResources.getInstance().colorB2)
    }
  }

  override fun onPageScrollStateChanged(state: Int) {}

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.close_imageView -> {
        activity?.onBackPressed()
      }
      R.id.firstButton -> {
        // The third button is GONE when there are fewer than three pages, so each button maps to
        // an existing page.
        viewPager.setCurrentItem(0)
      }
      R.id.secondButton -> {
        viewPager.setCurrentItem(1)
      }
      R.id.thirdButton -> {
        viewPager.setCurrentItem(2)
      }
      R.id.share -> station?.let {
        // Sharing needs a loaded station; a tap before loading finishes shares nothing.
        StatisticsManager.getInstance().trackShareStation(it)
        UIEventBus.getInstance().post(ShareEvent(it))
      }
    }
  }

  // Disposes both the event bus and the station subscriptions so neither calls back into this
  // fragment.
  override fun onDestroy() {
    super.onDestroy()
    subscriptions?.dispose()
    loadStationDisposable?.dispose()
  }

  companion object {

    private const val KEY_STATION_ID = "id"
    private const val KEY_IS_FROM_AUDIO = "isFromAudioScreen"

    /**
     * Stores the id and flag as arguments, where onViewCreated reads them. isAudioFirst defaults
     * to true, which starts on the first page.
     */
    fun newInstance(id: String, isAudioFirst: Boolean = true): ContentFragment {
      val fragment = StationFragment()
      val bundle = Bundle()
      bundle.putBoolean(KEY_IS_FROM_AUDIO, isAudioFirst)
      bundle.putString(KEY_STATION_ID, id)
      fragment.arguments = bundle
      return fragment
    }
  }
}
