// Stands in for the Algolia Kotlin client's IndexQuery (com.algolia.search.model.multipleindex).
package com.algolia.search.model.multipleindex

import com.algolia.search.model.IndexName
import com.algolia.search.model.search.Query

class IndexQuery(val indexName: IndexName, val query: Query)
