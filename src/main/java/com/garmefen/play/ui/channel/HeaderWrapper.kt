package com.garmefen.play.ui.channel

/**
 * A title row above the streams.
 */
class HeaderWrapper(var text: String): StreamElement {

}
