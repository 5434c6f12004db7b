/*
 * Abstract base fragment that shows a list of Stream items in a RecyclerView, an empty-state
 * message and a themed toolbar. onViewCreated builds the adapter from the current streams, sizes
 * the status-bar background, subscribes to theme-change events and then calls the subclass's
 * loadStreams. renderUI pushes whatever is in streams into the adapter and switches between the
 * list and the empty message. onDestroyView disposes the subscriptions so that theme events stop
 * reaching a view that no longer exists.
 */
package com.garmefen.play.ui.main.profile

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.channel.StreamWrapper
import com.garmefen.play.ui.channel.StreamsAdapter
import com.garmefen.play.ui.main.ContentFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.downloaded_streams.view.*

abstract class StreamsListFragment : ContentFragment() {
    private lateinit var streamsAdapter: StreamsAdapter
    private var uiSubscription: Disposable? = null
    private var downloadSubscription: Disposable? = null
    // Source for both the adapter's initial contents and renderUI, with each item wrapped in a
    // StreamWrapper. It starts empty, so an adapter built before loading gets an empty list.
    var streams: List<Stream> = listOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.downloaded_streams, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.instance.start("StreamsListFragment:onViewCreated")

        this.view!!.streamsList.layoutManager = LinearLayoutManager(context)

        // The adapter takes streams as they are at this moment. Later changes to streams show up
        // only after renderUI runs.
        streamsAdapter = StreamsAdapter(streams.map {StreamWrapper(it)}, Event.ScreenEnum.DOWNLOADS)
        this.view!!.streamsList.adapter = streamsAdapter

        this.view!!.noDownloadsMsg.text = StringsManager.instance.getString(R.string.an_no_downloads_message)

        // The status bar background is only shown (and sized) on Lollipop and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.view!!.statusbarBackground.visibility = View.VISIBLE
            this.view!!.statusbarBackground.layoutParams.height = Utils.getStatusBarHeight(context)
        } else {
            this.view!!.statusbarBackground.visibility = View.GONE
        }

        // Only a ChangeTheme event triggers applyTheme, and it runs on the main thread.
        // onViewCreated does not call applyTheme itself.
        uiSubscription = UIEventBus.instance.observeEvents(ChangeTheme::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                applyTheme()
            }

        // loadStreams runs after the adapter is assigned, so a renderUI call made from it finds
        // the lateinit streamsAdapter initialized instead of throwing.
        loadStreams()
        Profiler.instance.end("StreamsListFragment:onViewCreated")
    }

    abstract fun loadStreams()

    // The host activity must be an AppCompatActivity, or the cast throws. The view must already
    // exist because of the non-null assertion.
    fun setupActionBar(title: String) {
        val appCompatActivity = (activity as AppCompatActivity)
        appCompatActivity.setSupportActionBar(view!!.toolbar)

        view!!.toolbarTitle.text = title
    }

    override fun onDestroyView() {
        // Disposing before super.onDestroyView keeps a late theme event from touching the views
        // being torn down.
        uiSubscription?.dispose()
        uiSubscription = null
        downloadSubscription?.dispose()
        downloadSubscription = null
        super.onDestroyView()
    }

    open fun applyTheme() {
        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        view!!.toolbarTitle.setTextColor(UIResources.instance.colorT)

        appCompatActivity.supportActionBar?.setDisplayShowTitleEnabled(true)

        // The back icon is tinted with the same colour as the title text so the two match.
        val drawable = resources.getDrawable(R.drawable.ic_back)
        drawable.setColorFilter(UIResources.instance.colorT, PorterDuff.Mode.SRC_ATOP)
        appCompatActivity.supportActionBar?.setHomeAsUpIndicator(drawable)
        // The title is shown through the toolbarTitle text view, so the toolbar's own title is
        // cleared to avoid showing it twice.
        view!!.toolbar?.title = null

        view?.setBackgroundColor(UIResources.instance.colorB2)
        view!!.appBar.setBackgroundColor(UIResources.instance.colorB1)

        view!!.noDownloadsMsg.setTextColor(UIResources.instance.colorG)
    }

    // Replaces the adapter's elements with new wrappers and redraws the whole list. This must run
    // after onViewCreated, because streamsAdapter is lateinit and the view is asserted non-null.
    fun renderUI() {
        Profiler.instance.start("$TAG:renderUi")

        streamsAdapter.setElements(streams.map { StreamWrapper(it) })
        streamsAdapter.notifyDataSetChanged()

        // For example, when streams is empty the list is hidden and the no-downloads message is
        // shown. With one or more items the reverse happens.
        if (streams.isEmpty()) {
            view!!.streamsList.visibility = View.GONE
            view!!.noDownloadsMsg.visibility = View.VISIBLE
        } else {
            view!!.streamsList.visibility = View.VISIBLE
            view!!.noDownloadsMsg.visibility = View.GONE
        }

        Profiler.instance.end("$TAG:renderUi")
    }
}
