/*
 * Open browse entry wrapping a tag; location search filters these by name.
 */
package com.garmefen.play.ui.browse

import com.garmefen.play.model.Tag

open class TagElement(open val tag: Tag): BrowseElement {
}
