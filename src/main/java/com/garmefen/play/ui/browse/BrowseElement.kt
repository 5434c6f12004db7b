/*
 * Marker type shared by every row item the browse adapter displays.
 */
package com.garmefen.play.ui.browse

interface BrowseElement {
}
