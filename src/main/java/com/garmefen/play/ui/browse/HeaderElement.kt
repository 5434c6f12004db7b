/*
 * Browse list entry that carries only a title string for a heading.
 */
package com.garmefen.play.ui.browse

class HeaderElement(val title: String): BrowseElement {
}
