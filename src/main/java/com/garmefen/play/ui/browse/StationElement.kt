/*
 * Browse list entry wrapping one station; BrowseStationsFragment builds one per station.
 */
package com.garmefen.play.ui.browse

import com.garmefen.play.model.Station

class StationElement(val station: Station) : BrowseElement {
}
