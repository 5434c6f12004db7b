/*
 * Entry built for each child tag; as a TagElement, search filtering includes it.
 */
package com.garmefen.play.ui.browse

import com.garmefen.play.model.Tag

class TagChildElement(override val tag: Tag): TagElement(tag) {
}
