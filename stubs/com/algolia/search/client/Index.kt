// Stands in for the Algolia Kotlin client's Index (com.algolia.search.client): an index that holds no records here.
package com.algolia.search.client

import com.algolia.search.model.IndexName
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.search.Query

class Index(val indexName: IndexName) {
    fun search(query: Query): ResponseSearch = ResponseSearch(listOf())
}
