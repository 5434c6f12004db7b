/*
 * Shows the empty-favourites card: it inflates its layout, colours it from UIResources, fills in
 * localized texts, and posts an OpenDiscoverViewEvent when tapped. The init block inflates first
 * because applyTheme and setupView both look up the inflated children.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenDiscoverViewEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

class FavouriteView: ConstraintLayout, Themable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    init {
        LayoutInflater.from(context).inflate(R.layout.favorite_view, this, true)
        applyTheme()
        setupView()
    }

    fun setupView() {
        findViewById<TextView>(R.id.text).text = StringsManager.instance.getString(R.string.an_empty_favorites_instructions)
        findViewById<TextView>(R.id.button).text = StringsManager.instance.getString(R.string.an_find_stations_and_shows_button)
        // The listener is set on the whole card rather than on the button alone, so a tap anywhere
        // on the card opens discovery.
        setOnClickListener {
            UIEventBus.instance.post(OpenDiscoverViewEvent())
        }
    }

    /**
     * This is also called again by the parent section, so re-running it recolours the card with
     * the current UIResources colours.
     */
    override fun applyTheme() {
        val imageStar = findViewById<FrameLayout>(R.id.imageStar_layout)
        imageStar.background.setColorFilter(UIResources.instance.getColorA(), PorterDuff.Mode.SRC_ATOP)
        findViewById<CardView>(R.id.cardView).setCardBackgroundColor(UIResources.instance.getColorA())
        findViewById<TextView>(R.id.text).setTextColor(UIResources.instance.getColorG())
        setBackgroundColor(UIResources.instance.getColorB2())
    }
}
