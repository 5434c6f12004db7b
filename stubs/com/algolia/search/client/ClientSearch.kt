// Stands in for the Algolia Kotlin client's ClientSearch (com.algolia.search.client): no Algolia service is reachable here.
package com.algolia.search.client

import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID
import com.algolia.search.model.IndexName
import io.ktor.client.features.logging.LogLevel

class ClientSearch(applicationID: ApplicationID, apiKey: APIKey, logLevel: LogLevel) {
    fun initIndex(indexName: IndexName): Index = Index(indexName)
}
