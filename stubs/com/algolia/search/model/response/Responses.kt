// Stands in for the Algolia Kotlin client's search responses (com.algolia.search.model.response).
package com.algolia.search.model.response

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

class ResponseSearch(val hits: List<Hit>) {
    class Hit(private val json: JsonObject) {
        fun <T> deserialize(deserializer: DeserializationStrategy<T>): T = Json { ignoreUnknownKeys = true }.decodeFromJsonElement(deserializer, json)
    }
}

class ResponseSearches(val results: List<ResponseSearch>)
