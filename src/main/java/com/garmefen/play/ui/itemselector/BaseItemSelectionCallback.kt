/*
 * Lets callback implementers skip onNoItemSelected, which here does nothing.
 */
package com.garmefen.play.ui.itemselector

abstract class BaseItemSelectionCallback<T> : ItemSelectionCallback<T> {
    override fun onNoItemSelected() {
    }
}
