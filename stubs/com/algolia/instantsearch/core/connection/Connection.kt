// Stands in for InstantSearch's connections (com.algolia.instantsearch.core.connection).
package com.algolia.instantsearch.core.connection

interface Connection {
    fun connect()
    fun disconnect()
}

class ConnectionHandler {
    private val connections = mutableListOf<Connection>()

    operator fun plusAssign(connection: Connection) {
        connection.connect()
        connections += connection
    }

    fun disconnect() {
        connections.forEach { it.disconnect() }
        connections.clear()
    }
}
