/*
 * Search result filter, chosen by ExploreFragment's tab position in tab order.
 */
package com.garmefen.play.ui.main.explore

enum class FilterContentType {
    ALL,
    STATIONS,
    SHOWS,
    VIDEOS
}
