/*
 * An empty UIEvent subclass; receivers react to its type alone.
 */
package com.garmefen.play.data.bus

class TogglePlayerEvent : UIEvent()
