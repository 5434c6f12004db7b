package com.garmefen.play.ui.main.explore

/**
 * Represents a single item to be shown in the search screen.
 */
open class ExploreItem {
}
