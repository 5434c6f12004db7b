/*
 * A ConstraintLayout that adds a GradientView as its first child, sized to fill it, and passes
 * setGradient on to that view.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Holds a GradientView behind its children, filling the container.
 */
class GradientViewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr)
{
    private val gradientView = GradientView(context)

    init {
        // Index 0 makes it the first child, drawn first, so children added later paint over it.
        addView(gradientView, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setGradient(colors: IntArray) {
        gradientView.setGradient(colors)
    }
}
