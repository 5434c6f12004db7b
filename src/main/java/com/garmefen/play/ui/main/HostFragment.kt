/*
 * Hosts one navigation stack of child fragments in the hosted_fragment container. newInstance
 * stores an initial fragment, which onCreateView installs through replaceFragment without a
 * back-stack entry and then clears. Later calls with addToBackStack true hide the current primary
 * fragment and add the new one on top. Each back-stack change reports the current fragment to
 * MainActivity, and back presses unwind the stack through BackStackFragment.
 */
package com.garmefen.play.ui.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.garmefen.play.R
import com.garmefen.play.ui.MainActivity

import java.util.UUID

class HostFragment : BackStackFragment() {

    private var fragment: Fragment? = null
    val tagName = UUID.randomUUID().toString()
    val TAG = javaClass.simpleName

    companion object {
        fun newInstance(fragment: Fragment): HostFragment {
            val ret = HostFragment()
            ret.fragment = fragment
            return ret
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Log.d(TAG, "onCreateView")
        val ret = inflater.inflate(R.layout.host_fragment, container, false)
        fragment?.let {
            Log.d(TAG, "add default fragment")
            replaceFragment(it, false)
            // Cleared so getCurrentFragment stops returning the pending fragment and reads the
            // container instead.
            fragment = null
        }

        childFragmentManager?.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                Log.d(TAG, "onBackStackChanged")
                Log.d(TAG, "currentFragment=${getCurrentFragment()::class.simpleName}")
                (activity as MainActivity).onView(getCurrentFragment())
            }
        })

        return ret
    }

    /**
     * Property form of getCurrentFragment; the JvmName keeps its getter from clashing with that
     * method's JVM signature.
     */
    @get:JvmName("currentFragmentOf") val currentFragment get() = getCurrentFragment()
    fun getCurrentFragment(): Fragment {
        // Until onCreateView installs it, the pending fragment is returned; afterwards the
        // container lookup is used, which throws if the container is empty.
        fragment?.let {
            return it
        }
        return childFragmentManager.findFragmentById(R.id.hosted_fragment)!!
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean?) {
        childFragmentManager.run {
            val transaction = beginTransaction()
            if (addToBackStack!!) {
                transaction.setCustomAnimations(
                    R.anim.h_fragment_enter,
                    R.anim.v_fragment_pop_exit,
                    R.anim.v_fragment_pop_enter,
                    R.anim.h_fragment_exit
                )
                // Hiding instead of removing keeps the previous fragment alive, so popping this
                // entry shows it again.
                primaryNavigationFragment?.let {
                    transaction.hide(it)
                }
                transaction.add(R.id.hosted_fragment, fragment)
                        .setPrimaryNavigationFragment(fragment)
                        .addToBackStack("" + backStackEntryCount.toString())
            } else {
                // The initial fragment replaces whatever the container holds and gets no
                // back-stack entry, so it can't be popped.
                transaction.replace(R.id.hosted_fragment, fragment)
                        .setPrimaryNavigationFragment(fragment)
            }
            transaction.commit()
        }
    }
}
