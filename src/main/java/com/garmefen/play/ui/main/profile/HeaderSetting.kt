package com.garmefen.play.ui.main.profile

/**
 * Like ColorSetting, it carries only a name and passes an empty first argument.
 */
data class HeaderSetting(override val name: String) : ProfileElement("", name)
