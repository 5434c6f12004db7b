/*
 * Lets a view recolor itself from current theme resources.
 */
package com.garmefen.play.ui.views

interface Themable {
    fun applyTheme()
}
