/*
 * A UIEvent carrying a mutable id of the stream to play.
 */
package com.garmefen.play.data.bus

class PlayStreamEvent(var streamId: String) : UIEvent()
