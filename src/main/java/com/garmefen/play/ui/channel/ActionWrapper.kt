/*
 * Stream element pairing a mutable title with the UIEvent it holds.
 */
package com.garmefen.play.ui.channel

import com.garmefen.play.data.bus.UIEvent

class ActionWrapper(var title: String, var event: UIEvent): StreamElement {

}
