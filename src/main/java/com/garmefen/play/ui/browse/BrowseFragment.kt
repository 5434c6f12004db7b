/*
 * Base for browse screens that show a list of BrowseElement rows in a RecyclerView under a themed
 * toolbar. onCreateView creates the subscription set and the repository. onViewCreated sizes the
 * status bar spacer and listens on the UI event bus for ChangeTheme, then sets up the adapter,
 * calls the subclass loadData, configures the action bar and applies the theme, in that order.
 * Subclasses supply getScreenTitle and loadData and report back through updateList or
 * onDataNotLoaded, and both of these hide the progress overlay. onDestroyView disposes every
 * subscription collected in subscriptions and clears the repository.
 */
package com.garmefen.play.ui.browse

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.IStationsRepository
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

abstract class BrowseFragment : ContentFragment() {
    /**
     * Created in onCreateView and set to null in onDestroyView; subclasses add their disposables
     * here so they end with the view, and any add made while it is null is skipped.
     */
    var subscriptions: CompositeDisposable? = null
    lateinit var stationsRepository: IStationsRepository

    /**
     * Backing list shared with subclasses; updateList inserts into it and passes the whole list to
     * the adapter, so a reload must clear it first.
     */
    var elements: MutableList<BrowseElement> = mutableListOf()
    var browseAdapter: BrowseAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new set for each view, because the previous one was disposed in onDestroyView and a
        // disposed CompositeDisposable disposes anything added to it.
        subscriptions = CompositeDisposable()
        stationsRepository = IStationsRepository.getStationsRepository()
        return inflater.inflate(R.layout.browse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.instance.start("BrowseFragment:onViewCreated")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<View>(R.id.statusbarBackground).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.statusbarBackground).layoutParams.height =
                Utils.getStatusBarHeight(context)
        } else
            requireView().findViewById<View>(R.id.statusbarBackground).visibility = View.GONE

        // Observed on the main thread because applyTheme touches views; only ChangeTheme events
        // act, and all other events are ignored.
        val disposable = UIEventBus.instance.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                if (event is ChangeTheme)
                    applyTheme()
            }, { err ->
                Log.e(TAG, "Could not retrieve bus event", err)
            })
        subscriptions?.add(disposable)

        // setupViews must run before loadData, because updateList dereferences browseAdapter with
        // !!.
        setupViews() //setup views and adapters
        loadData() //load data
        setupActionBar()
        applyTheme() //apply current player theme

        Profiler.instance.end("BrowseFragment:onViewCreated")
    }

    private fun setupActionBar() {
        (activity as AppCompatActivity)
            .setSupportActionBar(requireView().findViewById(R.id.toolbar))

        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        requireView().findViewById<TextView>(R.id.toolbarTitle).text = getScreenTitle()
        requireView().findViewById<Toolbar>(R.id.toolbar)?.title = null
    }

    abstract fun getScreenTitle(): String
    abstract fun loadData()

    override fun onDestroyView() {
        subscriptions?.dispose()
        subscriptions = null

        // The repository is cleared on every view teardown and fetched again in the next
        // onCreateView.
        stationsRepository.onCleared()

        super.onDestroyView()
    }

    //setup views
    private fun setupViews() {
        browseAdapter = BrowseAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.stationsList).adapter = browseAdapter
        requireView().findViewById<RecyclerView>(R.id.stationsList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<FrameLayout>(R.id.progressBarSection).visibility = View.VISIBLE
    }

    /**
     * Hides the progress overlay and logs the error; rows already in elements stay on screen.
     */
    fun onDataNotLoaded(message: String, t: Throwable) {
        requireView().findViewById<FrameLayout>(R.id.progressBarSection).visibility = View.GONE
        Log.e(TAG, message, t)
    }

    fun updateList(list: List<BrowseElement>) {
        updateList(elements.size, list)
    }

    @Synchronized
    fun updateList(at: Int, list: List<BrowseElement>) {
        requireView().findViewById<FrameLayout>(R.id.progressBarSection).visibility = View.GONE
        elements.addAll(at, list)
        browseAdapter!!.updateElements(elements)
    }

    private fun applyTheme() {
        val actionBar = (activity as AppCompatActivity).supportActionBar
        // The back arrow is tinted with the text color via SRC_ATOP, and notifyDataSetChanged
        // below makes the list rebind its rows after a theme change.
        var upArrow = resources.getDrawable(R.drawable.ic_back)
        upArrow.setColorFilter(UIResources.instance.colorT, PorterDuff.Mode.SRC_ATOP)
        actionBar?.setHomeAsUpIndicator(upArrow)

        view?.setBackgroundColor(UIResources.instance.colorB2)
        requireView().findViewById<AppBarLayout>(R.id.appBar)
            .setBackgroundColor(UIResources.instance.colorB1)
        requireView().findViewById<RecyclerView>(R.id.stationsList).adapter?.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.stationsList)
            .setBackgroundColor(UIResources.instance.colorB1)
        requireView().findViewById<TextView>(R.id.toolbarTitle)
            .setTextColor(UIResources.instance.colorT)
        requireView().findViewById<ProgressBar>(R.id.progressBar)
            ?.indeterminateDrawable?.setColorFilter(
                UIResources.instance.colorA,
                PorterDuff.Mode.SRC_ATOP
            )
    }
}
