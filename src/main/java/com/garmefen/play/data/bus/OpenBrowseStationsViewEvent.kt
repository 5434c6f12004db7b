/*
 * A UIEvent carrying the Tag whose stations should be browsed.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.model.Tag

class OpenBrowseStationsViewEvent(val tag: Tag) : UIEvent()
