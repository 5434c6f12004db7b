/*
 * A UIEvent carrying the ProfileElement that received a long click.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.ui.main.profile.ProfileElement

class ProfileElementLongClickEvent(val element: ProfileElement) : UIEvent()
