/*
 * Circular icon view: it inflates its layout, shows the drawable given by the iconImage XML
 * attribute, and sets a circle background tinted with colorA from UIResources. The two shorter
 * constructors delegate with a null attribute set and a zero default style.
 */
package com.garmefen.play.ui.channel

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.garmefen.play.R
import com.garmefen.play.ui.UIResources

class StreamDownloadIcon(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        LayoutInflater.from(context).inflate(R.layout.stream_download_icon, this, true)

        var attributes: TypedArray? = null
        try {
            attributes = context.theme.obtainStyledAttributes(
                attrs, R.styleable.StreamDownloadIcon, defStyleAttr, defStyleAttr)

            val iconImage = attributes.getDrawable(R.styleable.StreamDownloadIcon_iconImage)
            findViewById<ImageView>(R.id.icon).setImageDrawable(iconImage)

            // The theme-aware getDrawable overload exists only from API 21 (Lollipop), so older
            // devices use the single-argument form.
            background = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                resources.getDrawable(R.drawable.zn_download_circle, context.theme)
            }
            else {
                resources.getDrawable(R.drawable.zn_download_circle)
            }

            background.setColorFilter(UIResources.instance.colorA, PorterDuff.Mode.SRC_ATOP)
        }
        finally {
            // Recycles the TypedArray even when reading the attributes throws; it is still null if
            // obtaining it failed.
            attributes?.recycle()
        }
    }

}
