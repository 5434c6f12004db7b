// Stands in for the Algolia Kotlin client's Indexable (com.algolia.search.model.indexing).
package com.algolia.search.model.indexing

import com.algolia.search.model.ObjectID

interface Indexable {
    val objectID: ObjectID
}
