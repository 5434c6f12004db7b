package com.garmefen.play.ui.station.chat.textdrawable

import android.graphics.Color

/**
 * Picks one colour of a fixed set for a key, so the same user always gets the same colour.
 */
object ColorGenerator {

    private val colors = listOf(
        Color.rgb(0xE5, 0x73, 0x73), Color.rgb(0xF0, 0x62, 0x92), Color.rgb(0xBA, 0x68, 0xC8),
        Color.rgb(0x79, 0x86, 0xCB), Color.rgb(0x4F, 0xC3, 0xF7), Color.rgb(0x4D, 0xB6, 0xAC),
        Color.rgb(0x81, 0xC7, 0x84), Color.rgb(0xFF, 0xB7, 0x4D), Color.rgb(0xA1, 0x88, 0x7F)
    )

    fun getColor(key: String?): Int {
        // The remainder comes before abs, so it lies in -8..8 and abs cannot overflow; hash -13
        // gives -4, index 4.
        return colors[Math.abs((key ?: "").hashCode() % colors.size)]
    }
}
