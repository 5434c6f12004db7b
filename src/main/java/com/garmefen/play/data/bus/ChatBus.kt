/*
 * Holds one shared ChatBus, an EventBus typed to ChatEvent subclasses.
 */
package com.garmefen.play.data.bus

class ChatBus : EventBus<ChatEvent>() {
    companion object {
        val instance = ChatBus()
    }
}
