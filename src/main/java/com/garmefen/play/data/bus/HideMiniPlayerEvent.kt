/*
 * An empty UIEvent subclass; subscribers react to its type alone.
 */
package com.garmefen.play.data.bus

class HideMiniPlayerEvent : UIEvent()
