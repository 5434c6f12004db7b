/*
 * Data class that holds a name and hands it to ProfileElement as the second argument.
 */
package com.garmefen.play.ui.main.profile

data class ColorSetting(override val name: String) : ProfileElement("", name)
