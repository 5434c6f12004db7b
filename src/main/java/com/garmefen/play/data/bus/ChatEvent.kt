/*
 * Open base type for every event posted on the ChatBus.
 */
package com.garmefen.play.data.bus

open class ChatEvent
