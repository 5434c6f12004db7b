/*
 * An empty UIEvent subclass; subscribers react to its type only.
 */
package com.garmefen.play.data.bus

class OpenDiscoverViewEvent : UIEvent()
