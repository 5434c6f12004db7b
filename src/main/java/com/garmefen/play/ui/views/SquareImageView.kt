/*
 * An ImageView that measures itself with its width spec for both dimensions, so its height follows
 * its width.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView as tall as it is wide.
 */
class SquareImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ImageView(context, attrs, defStyleAttr)
{
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed twice: an exact width of 120 px gives an exact height of 120
        // px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
