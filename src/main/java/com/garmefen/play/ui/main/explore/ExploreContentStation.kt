/*
 * Wraps a Station as an ExploreItem whose content can be reassigned.
 */
package com.garmefen.play.ui.main.explore

import com.garmefen.play.model.Station

open class ExploreContentStation (open var content: Station) : ExploreItem()
