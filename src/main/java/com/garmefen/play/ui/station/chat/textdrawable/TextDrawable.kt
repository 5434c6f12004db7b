package com.garmefen.play.ui.station.chat.textdrawable

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

/**
 * A filled circle with a short text (the initials of a name) centred in it, sized to the bounds.
 */
class TextDrawable private constructor(private val text: String, color: Int, textColor: Int) : ShapeDrawable(OvalShape()) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = textColor
        textAlign = Paint.Align.CENTER
    }

    init {
        paint.color = color
    }

    // No intrinsic size (as a colour has none), so an ImageView draws it over its whole bounds.
    override fun getIntrinsicWidth(): Int = -1

    override fun getIntrinsicHeight(): Int = -1

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Text height is half the bounds height, e.g. 24 px for 48 px bounds.
        textPaint.textSize = bounds.height() / 2f
        // The baseline is moved down by half the text height so the letters sit in the middle.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    /**
     * Only the text colour is configurable; beginConfig and endConfig return the same builder and
     * change nothing.
     */
    class Builder {
        /**
         * Colour 0 is fully transparent, so the text is invisible unless textColor is called.
         */
        private var textColor = 0

        fun beginConfig(): Builder = this

        fun textColor(color: Int): Builder {
            textColor = color
            return this
        }

        fun endConfig(): Builder = this

        fun buildRound(text: String, color: Int): TextDrawable = TextDrawable(text, color, textColor)
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
