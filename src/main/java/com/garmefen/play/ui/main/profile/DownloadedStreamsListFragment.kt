/*
 * Lists the streams the download manager reports as downloaded. loadStreams subscribes on the main
 * thread to the list of downloaded ids and passes each emission to renderStreams. renderStreams
 * turns the ids into a streams observable, stores the result in streams and renders. Two
 * subscriptions are held: one on the id list for the life of the view and one for the lookup in
 * flight. onDestroyView disposes both before the base teardown. The action bar title and theme are
 * set once the view exists.
 */
package com.garmefen.play.ui.main.profile

import android.os.Bundle
import android.util.Log
import android.view.View
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class DownloadedStreamsListFragment : StreamsListFragment() {

    private var downloadSubscription: Disposable? = null
    private var streamSubscription: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupActionBar(StringsManager.getInstance().getString(R.string.an_downloaded_podcasts))
        applyTheme()
    }

    override fun onDestroyView() {
        // The downloads subscription and a stream lookup still in flight end with the view.
        downloadSubscription?.dispose()
        downloadSubscription = null
        streamSubscription?.dispose()
        streamSubscription = null
        super.onDestroyView()
    }

    override fun loadStreams() {
        downloadSubscription = DownloadManager.getInstance().downloadedStreams
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({downloaded_streams: List<String> ->
                Log.d(TAG, "Received downloaded streams" + downloaded_streams)
                // Every emission of downloaded ids starts a new lookup and cancels the one before,
                // so the latest list is the one rendered.
                renderStreams(downloaded_streams)
            }, { error ->
                Log.e(TAG, "Failed to retrieve downloaded_streams streams", error)
            })
    }

    private fun renderStreams(streamIds: List<String>) {
        val streamsObservable = getStreamsObservableByAlphaNumericIdList(streamIds)
        streamSubscription?.dispose()
        streamSubscription = streamsObservable?.subscribe({ streams: List<Stream> ->
            this.streams = streams
            renderUI()
            // Each lookup disposes itself after its first result, so later changes reach the
            // screen only through a new emission of downloaded ids.
            streamSubscription?.dispose()
            streamSubscription = null
        }, { _ ->
            Log.d(TAG, "failed to get downloaded streams")
        })
    }

    companion object {
        fun newInstance(): DownloadedStreamsListFragment {
            return DownloadedStreamsListFragment()
        }

    }
}
