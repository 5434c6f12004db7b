// Stands in for InstantSearch's hits view and its connection (com.algolia.instantsearch.core.hits).
package com.algolia.instantsearch.core.hits

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.searcher.Searcher

interface HitsView<T> {
    fun setHits(hits: List<T>)
}

fun <R, T> Searcher<R>.connectHitsView(view: HitsView<T>, presenter: (R) -> List<T>): Connection {
    val searcher = this
    val listener: (R) -> Unit = { response -> view.setHits(presenter(response)) }
    return object : Connection {
        override fun connect() { searcher.responseListeners += listener }
        override fun disconnect() { searcher.responseListeners -= listener }
    }
}
