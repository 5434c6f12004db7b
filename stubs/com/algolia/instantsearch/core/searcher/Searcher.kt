// Stands in for InstantSearch's Searcher (com.algolia.instantsearch.core.searcher): searches, then hands the response to its listeners on the main thread.
package com.algolia.instantsearch.core.searcher

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

abstract class Searcher<R> {
    var query: String? = null
    val responseListeners = CopyOnWriteArrayList<(R) -> Unit>()
    private val handler = Handler(Looper.getMainLooper())

    protected abstract fun search(): R

    fun searchAsync() {
        // Runs on the calling thread, unlike InstantSearch's coroutine.
        val response = search()
        handler.post { responseListeners.forEach { it(response) } }
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }
}
