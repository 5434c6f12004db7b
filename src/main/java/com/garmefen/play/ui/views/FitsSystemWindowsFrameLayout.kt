package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

/**
 * Hands the window insets on to every child, so each hosted fragment can fit the system windows
 * itself rather than only the first one.
 */
class FitsSystemWindowsFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr)
{
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        for (i in 0 until childCount) {
            getChildAt(i).dispatchApplyWindowInsets(insets)
        }
        // The result of each child's dispatch is ignored, so every child gets the same full
        // insets, which are returned as passed.
        return insets
    }
}
