/*
 * Gives a ViewPager one full-size page for each string in the list, and each page is a text view
 * showing its string. Pages are inflated and added on demand, then removed when the pager discards
 * them.
 */
package com.garmefen.play.ui.tutorialzenobroadcast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.garmefen.play.R

class SlidingTextViewAdapter(private val context: Context, private val list: List<String>) : PagerAdapter() {

    /**
     * The inflated view itself is returned as the page key, which is why isViewFromObject compares
     * by identity.
     */
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.sliding_text_view, collection, false)
        val textView = view.findViewById<TextView>(R.id.title_textView)
        // The pager only asks for positions from 0 to getCount() - 1, so this index always falls
        // within the list.
        textView.text = list[position]

        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        collection.addView(view)
        return view
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return null
    }
}
