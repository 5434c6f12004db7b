/*
 * A UIEvent carrying the channel id whose streams should open.
 */
package com.garmefen.play.data.bus

class OpenChannelStreamsEvent(val channelId: String) : UIEvent()
