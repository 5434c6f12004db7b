/*
 * Describes one onboarding page: its texts, drawable ids and Serializable gradient colors.
 */
package com.garmefen.play.ui.onboarding

import java.io.Serializable

data class OnBoardingData(
    val position : Int,
    val topText: String,
    val bottomText: String,
    val screenshotImage: Int,
    val iconImage: Int,
    val bgColors: IntArray
) : Serializable
