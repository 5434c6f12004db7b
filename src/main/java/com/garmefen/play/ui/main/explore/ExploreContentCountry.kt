/*
 * Wraps a SearchCountryItem as an ExploreItem whose content can be reassigned.
 */
package com.garmefen.play.ui.main.explore

open class ExploreContentCountry(open var content: SearchCountryItem) : ExploreItem()
