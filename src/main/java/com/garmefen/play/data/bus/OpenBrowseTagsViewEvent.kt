/*
 * A UIEvent carrying the Tag whose tag view should open.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.model.Tag

class OpenBrowseTagsViewEvent(val tag: Tag) : UIEvent()
