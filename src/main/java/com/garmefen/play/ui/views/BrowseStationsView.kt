/*
 * Shows a themed card that inflates its own layout, fills its two texts from the string manager
 * and, when tapped anywhere, posts an event to open the browse root screen. The constructor
 * inflates first, then themes, then sets texts and the click listener; both later steps reach
 * child views, so they need the inflated layout.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenBrowseRootViewEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

import kotlinx.android.synthetic.main.browse_stations_view.view.*

class BrowseStationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    init {
        // Attaching to this view lets the synthetic child properties below find their views.
        LayoutInflater.from(context).inflate(R.layout.browse_stations_view, this, true)

        applyTheme()
        setupView()
    }

    fun setupView() {
        text.text = StringsManager.instance.getString(R.string.an_browse_stations_instructions)
        button.text = StringsManager.instance.getString(R.string.an_browse_stations_button)
        // The whole view opens the browse screen, not only the button
        setOnClickListener { UIEventBus.instance.post(OpenBrowseRootViewEvent()) }
    }

    override fun applyTheme() {
        (button.background).setColorFilter(
            UIResources.instance.colorA,
            PorterDuff.Mode.SRC_IN
        )
        // SRC_IN keeps each background's shape and fills it with the accent colour.
        card_layout.background.setColorFilter(
            UIResources.instance.colorA,
            PorterDuff.Mode.SRC_IN
        )
        text.setTextColor(
            UIResources.instance.colorT
        )
        card.setCardBackgroundColor(UIResources.instance.colorB2)
    }
}
