/*
 * Immutable value holding a country's name, iso code and drawable resource id.
 */
package com.garmefen.play.ui.main.explore

data class SearchCountryItem(val name: String, val iso: String, val drawableResId: Int)
