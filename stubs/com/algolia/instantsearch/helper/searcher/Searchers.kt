// Stands in for InstantSearch's single- and multiple-index searchers (com.algolia.instantsearch.helper.searcher).
package com.algolia.instantsearch.helper.searcher

import com.algolia.instantsearch.core.searcher.Searcher
import com.algolia.search.client.ClientSearch
import com.algolia.search.client.Index
import com.algolia.search.model.multipleindex.IndexQuery
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.response.ResponseSearches
import com.algolia.search.model.search.Query

class SearcherSingleIndex(private val index: Index, private val indexQuery: Query) : Searcher<ResponseSearch>() {
    override fun search() = index.search(indexQuery)
}

/**
 * Runs the queries one index at a time, where InstantSearch sends them in one multi-query request.
 */
class SearcherMultipleIndex(private val client: ClientSearch, private val queries: List<IndexQuery>) : Searcher<ResponseSearches>() {
    override fun search() = ResponseSearches(queries.map { client.initIndex(it.indexName).search(it.query) })
}
