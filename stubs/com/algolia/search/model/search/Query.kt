// Stands in for the Algolia Kotlin client's search Query (com.algolia.search.model.search).
package com.algolia.search.model.search

import com.algolia.search.model.Attribute

class Query(val restrictSearchableAttributes: List<Attribute>?, val hitsPerPage: Int?)
