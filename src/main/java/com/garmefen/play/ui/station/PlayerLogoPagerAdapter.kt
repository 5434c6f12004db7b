/*
 * Supplies the pages of a station logo pager. Page 0 shows the logo through
 * Utils.setLogoBackground, which also gets the gradient view. Page 1 loads the image at shareLink
 * plus "/qr" through Glide. useSmallLogo picks which ImageView in the item layout receives the
 * image. Each inflated view also serves as the page key that isViewFromObject and destroyItem work
 * with.
 */
package com.garmefen.play.ui.station

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.GlideManager
import com.garmefen.play.ui.views.VerticalLinearGradientView

class PlayerLogoPagerAdapter(private val context: Context, private val logo: String? = null, private val shareLink: String?, private val gradientView: VerticalLinearGradientView, private val useSmallLogo: Boolean = false):
    PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)

        // Inflated without attaching so the view can be added to the container by hand below, as
        // instantiateItem is expected to do.
        val layout = inflater.inflate(R.layout.logo_pager_item, collection, false)

        // Any position other than 0 gets the QR image; getCount never allows more than two pages.
        if (position == 0) {
            if (useSmallLogo) {
                Utils.setLogoBackground(context, logo, layout.findViewById(R.id.logo_small), gradientView)

            } else {
                Utils.setLogoBackground(context, logo, layout.findViewById(R.id.logo), gradientView)

            }
        } else {
            if (useSmallLogo) {
                GlideManager.getGlide(context, "${shareLink}/qr").into(layout.findViewById<ImageView>(R.id.logo_small))

            } else {
                GlideManager.getGlide(context, "${shareLink}/qr").into(layout.findViewById<ImageView>(R.id.logo))

            }

        }

        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // A second page exists only when both hold: for example, isZenoRadioApp true with
        // shareLink "abc" gives 2 pages, while a null shareLink gives 1.
        return if (Common.instance.isZenoRadioApp && shareLink != null) 2 else 1
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return null
    }

    /**
     * The page key is the view itself, so this is a plain equality check between the two.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }
}
