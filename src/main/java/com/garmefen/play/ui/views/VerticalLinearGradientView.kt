/*
 * View whose background is a top-to-bottom gradient between two colors. Each setGradientColors
 * call builds a new drawable and keeps the colors in public fields.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.AttributeSet
import android.util.Log
import android.view.View

class VerticalLinearGradientView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr)
{
    var color1 : Int = 0
    var color2 : Int = 0

    fun setGradientColors(color1: Int, color2: Int) {
        Log.v("Android", "setGradientColors $color1 $color2")

        this.color1 = color1
        this.color2 = color2
        val mDrawable = PaintDrawable()
        mDrawable.shape = RectShape()

        mDrawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                // Called again whenever the drawable's bounds change, so the gradient always spans
                // the current height. For example, a 200×400 view runs from color1 at (100,0) to
                // color2 at (100,400).
                return LinearGradient(width / 2.0f, 0f, width / 2.0f, height.toFloat(), intArrayOf(color1, color2), floatArrayOf(0f, 1f), Shader.TileMode.MIRROR)
            }
        }

        mDrawable.paint.isAntiAlias = true
        mDrawable.paint.isDither = true
        // Assigning flags replaces every paint flag and clears the dither set above, which is why
        // dither is set again next.
        mDrawable.paint.flags = Paint.ANTI_ALIAS_FLAG
        mDrawable.paint.isDither = true
        mDrawable.paint.isFilterBitmap = true
        mDrawable.setDither(true)

        background = mDrawable
        invalidate()
    }
}
