/*
 * Supplies ViewPager pages for a list of pager links. Each page inflates an image, loads the
 * link's encoded image URL through Glide, and tints the page background with a two-color gradient
 * taken from the image's palette. Pages whose link has a target URL forward clicks to urlHandler
 * with true as its second argument. The inflated root is both the page view and the key object the
 * pager keeps, which isViewFromObject and destroyItem rely on by casting it to ConstraintLayout.
 * The links list is read at call time, so its owner can refill it and call notifyDataSetChanged.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.palette.graphics.Palette
import androidx.viewpager.widget.PagerAdapter

import com.github.florent37.glidepalette.BitmapPalette
import com.github.florent37.glidepalette.GlidePalette
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.GlideManager
import com.garmefen.play.model.PagerLink
import com.garmefen.play.ui.views.GradientView
import com.garmefen.play.ui.views.GradientViewContainer

class HomePagerAdapter(val context: Context, private val links: List<PagerLink>, private val urlHandler: (String, Boolean) -> Unit) : PagerAdapter() {

    companion object {
        private val TAG = HomePagerAdapter::class.java.simpleName
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The key object returned by instantiateItem is the page view itself, so identity is the
        // test.
        return view == obj as ConstraintLayout
    }

    override fun getCount(): Int {
        return links.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.home_pager_item, container, false)
        // The encoded URL serves as both the Glide source and the GlidePalette key.
        val imageUrl = Utils.getEncodedUrl(links[position].imageUrl)
        val targetUrl = links[position].targetUrl

        GlideManager.getGlide(context, imageUrl)
                .listener(GlidePalette.with(imageUrl)
                        .use(GlidePalette.Profile.VIBRANT)
                        .use(GlidePalette.Profile.VIBRANT_LIGHT)
                        .use(GlidePalette.Profile.VIBRANT_DARK)
                        .intoCallBack(object : BitmapPalette.CallBack {

                            override fun onPaletteLoaded(palette: Palette?) {
                                // Each Palette getter returns its argument when that swatch is
                                // missing, so the start color ends as dark vibrant if present,
                                // else vibrant, else light vibrant, else the default start color.
                                var darkVibrant = palette!!.getLightVibrantColor(GradientView.defaultStartColor)
                                darkVibrant = palette.getVibrantColor(darkVibrant)
                                darkVibrant = palette.getDarkVibrantColor(darkVibrant)

                                // Same chaining for the end color: light vibrant first, then light
                                // muted, then muted, then the default end color.
                                var lightMuted = palette.getMutedColor(GradientView.defaultEndColor)
                                lightMuted = palette.getLightMutedColor(lightMuted)
                                lightMuted = palette.getLightVibrantColor(lightMuted)

                                view.findViewById<GradientViewContainer>(R.id.imageBackground).setGradient(intArrayOf(darkVibrant, lightMuted))
                            }
                        })
                ).into(view.findViewById<ImageView>(R.id.image))

        // A null or empty target leaves the image non-clickable and clears any listener left from
        // before.
        if (!TextUtils.isEmpty(targetUrl)) {
            view.findViewById<ImageView>(R.id.image).isClickable = true
            view.findViewById<ImageView>(R.id.image).setOnClickListener {
                urlHandler(targetUrl, true)
            }
        } else {
            view.findViewById<ImageView>(R.id.image).isClickable = false
            view.findViewById<ImageView>(R.id.image).setOnClickListener(null)
        }

        // PagerAdapter expects instantiateItem to attach the page to the container itself.
        container.addView(view)

        return view
    }

    /**
     * Every page is built again on notifyDataSetChanged, so refilled links show their own images
     * and targets.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as ConstraintLayout)
    }
}
