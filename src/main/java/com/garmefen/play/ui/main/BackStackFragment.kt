/*
 * Lets nested fragments consume a back press. handleBackPressed offers it to each visible
 * BackStackFragment in a manager. onBackPressed first recurses into its own children, then pops
 * its child back stack when user-visible and non-empty.
 */
package com.garmefen.play.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class BackStackFragment : Fragment() {

    fun handleBackPressed(fm: FragmentManager): Boolean {
        fm.fragments?.forEach { fragment ->
            fragment?.let {
                if (fragment.isVisible && fragment is BackStackFragment && fragment.onBackPressed()) {
                    return true
                }
            }
        }
        return false
    }

    protected fun onBackPressed(): Boolean {
        val childFragmentManager = childFragmentManager
        if (handleBackPressed(childFragmentManager))
            return true
        if (userVisibleHint && childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }

        return false
    }
}
