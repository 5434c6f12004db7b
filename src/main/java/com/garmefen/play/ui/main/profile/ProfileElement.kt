package com.garmefen.play.ui.main.profile

/**
 * An entry of the profile list; subclasses without an id pass an empty one.
 */
open class ProfileElement(open val id: String, open val name: String)
