/*
 * Content fragment with a share action in its options menu. onCreate requests a menu only when
 * displayOptionsMenu returns true. onCreateOptionsMenu inflates the menu, keeps it in menu and
 * tints the share icon with the theme's T colour, and applyTheme repeats that tint on later theme
 * changes. Selecting the share item calls onShareClicked, and the default handling still runs
 * afterwards.
 */
package com.garmefen.play.ui.main

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import com.garmefen.play.R
import com.garmefen.play.ui.UIResources

abstract class ShareableContentFragment : ContentFragment() {

    var menu: Menu? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(displayOptionsMenu())
    }

    abstract fun onShareClicked()

    open fun applyTheme() {
        applyThemeOnMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_station, menu)
        this.menu = menu
        applyThemeOnMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Does nothing until the menu has been created, since menu is null before then.
     */
    private fun applyThemeOnMenu() {
        menu?.findItem(R.id.action_share)?.run {
            icon?.setColorFilter(UIResources.instance.getColorT(), PorterDuff.Mode.SRC_ATOP)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_share) onShareClicked()
        return super.onOptionsItemSelected(item)
    }

    open fun displayOptionsMenu() = true
}
