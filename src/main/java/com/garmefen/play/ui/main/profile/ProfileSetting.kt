/*
 * Immutable data for one profile list row; an empty url means no link opens.
 */
package com.garmefen.play.ui.main.profile

data class ProfileSetting constructor(
    override val id: String,
    override val name: String,
    val imgResource: Int,
    val url: String = "",
    val subTitle: String = "",
    val switcher: Boolean = false
) : ProfileElement(id, name)
