/*
 * Supplies the ViewPager with one OnBoardingFragment per OnBoardingData entry, in list order, so
 * the page count always equals the size of the data list.
 */
package com.garmefen.play.ui.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class OnBoardingAdapter(fm: FragmentManager, private val data: List<OnBoardingData>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return OnBoardingFragment.newInstance(data[position])
    }

    override fun getCount(): Int {
        return data.size
    }
}
