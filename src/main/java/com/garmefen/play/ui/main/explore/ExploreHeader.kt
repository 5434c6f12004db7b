package com.garmefen.play.ui.main.explore

/**
 * Explore list item that titles the section below it.
 */
class ExploreHeader (val title: String) : ExploreItem()
