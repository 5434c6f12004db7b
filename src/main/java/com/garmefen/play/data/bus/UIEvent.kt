/*
 * Open base type for every event posted on the UIEventBus.
 */
package com.garmefen.play.data.bus

open class UIEvent
