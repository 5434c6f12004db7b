/*
 * Turns an ordered list of StationPage values into station fragments for a pager, one page per
 * list entry. CHAT entries become ChatFragmentPage; every other entry becomes
 * BaseStationFragmentPage, which is told whether the list has more than one page and whether this
 * entry is AUDIO. For example, [VIDEO, AUDIO] at position 1 gives
 * BaseStationFragmentPage(stationId, true, true). Titles come from each entry's string resource.
 */
package com.garmefen.play.ui.station

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garmefen.play.ui.station.chat.ChatFragmentPage

class StationPageAdapter(fm: FragmentManager,
                         private val context: Context,
                         private val stationId: String,
                         private val pagesList: List<StationPage>) : FragmentStatePagerAdapter(fm) {

    /**
     * A new fragment is built on every call, because the state adapter may discard pages and ask
     * for them again.
     */
    override fun getItem(position: Int): Fragment {
        return if (pagesList[position] == StationPage.CHAT) {
            ChatFragmentPage.newInstance(stationId)
        } else {
            BaseStationFragmentPage.newInstance(
                stationId,
                pagesList.size > 1,
                pagesList[position] == StationPage.AUDIO
            )
        }
    }

    override fun getCount(): Int {
        return pagesList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(pagesList[position].title)
    }
}
