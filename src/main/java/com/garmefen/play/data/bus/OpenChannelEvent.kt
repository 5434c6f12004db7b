/*
 * A UIEvent carrying the id of the channel to open.
 */
package com.garmefen.play.data.bus

class OpenChannelEvent(val channelId: String) : UIEvent()
