/*
 * Shows the streams of one channel. newInstance puts the channel id into the arguments, and
 * loadStreams reads it back and subscribes to that channel's observable. On success it fills
 * streams, titles the action bar with the channel name and renders. The subscription is kept so
 * onDestroyView can dispose it before the base teardown.
 */
package com.garmefen.play.ui.main.profile

import android.os.Bundle
import android.util.Log
import io.reactivex.disposables.Disposable

class ChannelStreamsListFragment : StreamsListFragment() {

    private var channelDisposable: Disposable? = null

    override fun onDestroyView() {
        channelDisposable?.dispose()
        channelDisposable = null
        super.onDestroyView()
    }

    override fun loadStreams() {
        // The !! throws unless the fragment was built through newInstance, since only that stores
        // the id.
        val channelId = arguments?.getString("id")!!
        channelDisposable = getChannelObservable(channelId)?.subscribe(
            {
                streams = it.streams!!
                this.setupActionBar(it.name!!)
                applyTheme()
                renderUI()
            },
            { e ->
                Log.e(TAG, "Failed to load channel", e)
            }
        )
    }
    companion object {
        fun newInstance(id: String): ChannelStreamsListFragment {
            val f =  ChannelStreamsListFragment()
            val args = Bundle()
            args.putString("id", id)
            f.arguments = args
            return f
        }
    }

}
