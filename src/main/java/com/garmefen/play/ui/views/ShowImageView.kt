/*
 * Compound view that inflates show_image_view into itself and offers two setters. One loads an
 * image URL into the logo and, once a color palette is extracted from the loaded bitmap, tints the
 * logo mask. The other toggles the premium badge.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.palette.graphics.Palette
import com.github.florent37.glidepalette.BitmapPalette
import com.github.florent37.glidepalette.GlidePalette
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.GlideManager
import com.garmefen.play.ui.UIResources

class ShowImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr)
{
    init {
        // Attaching to this layout makes the inflated children its own, so findViewById in the
        // setters can reach logo, logoMask and premiumLabel.
        LayoutInflater.from(context).inflate(R.layout.show_image_view, this, true)
    }

    fun setImageUrl(imageUrl: String?) {
        // The palette callback fires after Glide delivers the bitmap, so the mask tint is applied
        // some time after this call returns.
        GlideManager.getGlide(context, imageUrl)
                .listener(GlidePalette.with(imageUrl)
                        .use(GlidePalette.Profile.VIBRANT)
                        .use(GlidePalette.Profile.VIBRANT_LIGHT)
                        .use(GlidePalette.Profile.VIBRANT_DARK)
                        .intoCallBack(object : BitmapPalette.CallBack{
                            override fun onPaletteLoaded(palette: Palette?) {
                                // Tint the logo mask with the image's dominant color
                                val mask = findViewById<View>(R.id.logoMask)
                                // SRC_ATOP paints the color only over the opaque parts of the mask
                                // background, keeping its shape. colorA is used when the palette
                                // has no dominant swatch.
                                mask.background.setColorFilter(
                                        Utils.getColorWithOpacity(palette!!.getDominantColor(UIResources.getInstance().colorA), 60),
                                        PorterDuff.Mode.SRC_ATOP
                                )
                            }
                        })
                )
               .into(findViewById<ImageView>(R.id.logo))
    }

    fun setIsPremium(isPremium: Boolean) {
        val label = findViewById<ImageView>(R.id.premiumLabel)
        // GONE rather than INVISIBLE, so the label also gives up its space in the layout.
        label.visibility = if (isPremium) View.VISIBLE else View.GONE
    }
}
