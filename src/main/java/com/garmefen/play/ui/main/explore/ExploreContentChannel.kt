/*
 * Wraps a Channel as an ExploreItem whose content can be reassigned.
 */
package com.garmefen.play.ui.main.explore

import com.garmefen.play.model.Channel

open class ExploreContentChannel(open var content: Channel) : ExploreItem()
