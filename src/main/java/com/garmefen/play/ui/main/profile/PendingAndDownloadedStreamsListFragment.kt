/*
 * Builds the downloads screen, which lists streams that are downloaded, downloading and waiting to
 * download in one date-sorted list. loadStreams refreshes once at once, then follows
 * DownloadManager's downloaded-streams feed and refreshes again on each later emission. Each
 * refresh takes one snapshot of the three sources and hands the merged list to the inherited
 * streams field and renderUI. The menu's clear action asks for confirmation and then posts
 * DeleteAllStreams on the UI event bus. onDestroyView disposes both subscriptions.
 */
package com.garmefen.play.ui.main.profile

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.garmefen.play.R
import com.garmefen.play.data.bus.DeleteAllStreams
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3

class PendingAndDownloadedStreamsListFragment : StreamsListFragment() {

    /**
     * Held so applyTheme can re-tint the clear icon later; while it is null, tinting is skipped.
     */
    private var menu: Menu? = null

    private var streamsSubscription: Disposable? = null
    private var downloadSubscription: Disposable? = null

    /**
     * True until the downloaded-streams subscription delivers its first emission.
     */
    private var isFirstTime = true

    companion object {
        fun newInstance(): PendingAndDownloadedStreamsListFragment {
            return PendingAndDownloadedStreamsListFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the clear action never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_downloads, menu)
        this.menu = menu
        applyThemeOnMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun applyThemeOnMenu() {
        val item = this.menu?.findItem(R.id.action_clear)
        item?.let {
            // SRC_ATOP paints the theme color only over the icon's opaque pixels, so its shape
            // stays.
            item.icon?.setColorFilter(UIResources.getInstance().getColorT(), PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * onViewCreated calls this before the menu may exist, so onCreateOptionsMenu tints the menu
     * again.
     */
    override fun applyTheme() {
        super.applyTheme()
        applyThemeOnMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == R.id.action_clear) {
            onClearAllClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun onClearAllClicked() {
        // activity!! throws if the fragment is not attached to an activity.
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage(StringsManager.getInstance().getString(R.string.an_ask_clear_downloads))
        // Nothing is deleted here; the event goes to whichever bus subscriber handles
        // DeleteAllStreams.
        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_yes)) { _, _ ->
            UIEventBus.getInstance().post(DeleteAllStreams())
        }
        // With a null listener, the negative button only dismisses the dialog.
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_no), null)
        builder.create().show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(StringsManager.getInstance().getString(R.string.an_download))
        applyTheme()
    }

    override fun onDestroyView() {
        // Disposing stops callbacks that would otherwise render into a destroyed view.
        streamsSubscription?.dispose()
        streamsSubscription = null
        downloadSubscription?.dispose()
        downloadSubscription = null
        super.onDestroyView()
    }

    override fun loadStreams() {
        refreshStreams()
        downloadSubscription =
                DownloadManager.getInstance()
                        .downloadedStreams
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Log.d(TAG, "Received downloaded streams$it")
                            // The first emission is already covered by the refreshStreams() call above
                            if (isFirstTime) {
                                isFirstTime = false
                            } else {
                                refreshStreams()
                            }

                        }, {
                            Log.e(TAG, "Failed to retrieve downloaded_streams streams", it)
                        })
    }

    private fun refreshStreams() {
        val downloadedStreamsObservable =
                DownloadManager.getInstance()
                        .downloadedStreams
                        .flatMap {
                            // Turns each emitted id list into the matching Stream objects through
                            // the inherited lookup.
                            return@flatMap getStreamsObservableByAlphaNumericIdList(it)
                        }
                        .take(1)
        // The !! throws if the base class returns no observable.
        val downloadingStreams = getDownloadingStreamsObservable()!!.take(1)
        val waitingToBeDownloadedStreams = getWaitingToBeDownloadedStreamsObservable()!!.take(1)

        // Each source is capped at one item by take(1), so this emits once, only after all three
        // lists have arrived; the merged list is newest-first by date, e.g. dates 3, 1, 2 give 3,
        // 2, 1. A refresh still waiting for its lists is cancelled, so the newest one is shown.
        streamsSubscription?.dispose()
        streamsSubscription = Observable.combineLatest(downloadedStreamsObservable, downloadingStreams, waitingToBeDownloadedStreams,
                Function3<List<Stream>, List<Stream>, List<Stream>, List<Stream>> { t1, t2, t3 ->
                    return@Function3 (t1 + t2 + t3).sortedByDescending { it.date }
                }).subscribe({
            // After the single combined result, the finished subscription is released and the
            // field is cleared, so a later refresh has nothing left to cancel.
            streamsSubscription?.dispose()
            streamsSubscription = null
            streams = it
            renderUI()
        }, {
            // Errors are only logged, so the list shown before stays on screen.
            Log.w(TAG, "failed to load channels")
        })
    }
}
