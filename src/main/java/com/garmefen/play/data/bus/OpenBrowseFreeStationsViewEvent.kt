/*
 * An empty UIEvent subclass; subscribers match on its type alone.
 */
package com.garmefen.play.data.bus

class OpenBrowseFreeStationsViewEvent : UIEvent()
