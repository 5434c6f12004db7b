/*
 * Profile entry that carries only a name and an empty first argument.
 */
package com.garmefen.play.ui.main.profile

data class SubscriptionSetting(override val name: String) : ProfileElement("", name)
