/*
 * Provides a ViewPager that starts disabled and ignores all touches until a caller sets isEnabled
 * to true. It also ignores touches while it has no pages, and any exception thrown during touch
 * handling is logged and reported as unhandled.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class OnOffViewPager : ViewPager {
    constructor(context: Context?) : super(context!!)  {
        // Swiping stays off until isEnabled is set to true.
        isEnabled = false
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)  {
        isEnabled = false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            if (!isEnabled) {
                return false
            }
            // An empty pager ignores touches
            else if (currentItem == 0 && childCount == 0) {
                return false
            }
            return super.onTouchEvent(ev)
        }
        catch (e: Throwable) {
            Log.e("OnOffViewPager", "onTouchEvent", e)
            return false
        }
    }

    /**
     * Returning false here never intercepts, so child views keep receiving touches while paging is
     * disabled.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            if (!isEnabled) {
                return false
            }
            else if (currentItem == 0 && childCount == 0) {
                return false
            }
            return super.onInterceptTouchEvent(ev)
        }
        catch (e: Throwable) {
            Log.e("OnOffViewPager", "onInterceptTouchEvent", e)
            return false
        }
    }

}
