/*
 * Draws a ring in borderColor with an arc in progressColor over it. The arc starts at the top and
 * sweeps clockwise by progress degrees. Each of the three properties redraws the view when it is
 * set.
 */
package com.garmefen.play.ui.channel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A thin ring in borderColor with the played part, progress in degrees (0 to 360) from the top,
 * drawn over it in progressColor.
 */
class StreamProgressIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr)
{
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var progressColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var borderColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is a twentieth of the width, and the oval is inset by half the stroke so the
        // line is not clipped. For example, a width of 200 gives a 10 px stroke on an oval running
        // from 5 to 195.
        val stroke = width / 20f
        paint.strokeWidth = stroke
        val bounds = RectF(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        paint.color = borderColor
        canvas.drawOval(bounds, paint)
        paint.color = progressColor
        // -90 degrees is the top, and the sweep runs clockwise, so progress 90 fills the top-right
        // quarter; useCenter false draws only the arc, not a wedge.
        canvas.drawArc(bounds, -90f, progress, false, paint)
    }
}
