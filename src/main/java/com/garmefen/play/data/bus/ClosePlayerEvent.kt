/*
 * An empty UIEvent subclass; receivers match on its type alone.
 */
package com.garmefen.play.data.bus

class ClosePlayerEvent : UIEvent()
