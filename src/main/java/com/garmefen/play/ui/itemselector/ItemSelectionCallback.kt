/*
 * Reports either one chosen item of type T or no selection.
 */
package com.garmefen.play.ui.itemselector

interface ItemSelectionCallback<T> {
    fun onItemSelected(item: T)
    fun onNoItemSelected()
}
