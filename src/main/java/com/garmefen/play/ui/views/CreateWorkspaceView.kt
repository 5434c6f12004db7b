/*
 * Shows a centred, vertical placeholder for an empty home screen, with a card that posts an event
 * to open the discover screen. The init block inflates, arranges, themes and sets texts in that
 * order, so the children exist before they are styled. A host fragment is stored by initialize and
 * released by clean.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenDiscoverViewEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment

import kotlinx.android.synthetic.main.create_workspace_view.view.*

class CreateWorkspaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Themable {

    // Null before initialize and after clean.
    private var fragment: ContentFragment? = null

    val TAG: String = javaClass.simpleName

    init {
        LayoutInflater.from(context).inflate(R.layout.create_workspace_view, this, true)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        applyTheme()
        setupView()
    }

    fun setupView() {
        text.text = StringsManager.instance.getString(R.string.an_empty_home_screen_text)
        find_button.text =
            StringsManager.instance.getString(R.string.an_find_stations_and_shows_button)
        // Only the card takes clicks here, not the whole view.
        find_card.setOnClickListener { UIEventBus.instance.post(OpenDiscoverViewEvent()) }
    }

    fun initialize(contentFragment: ContentFragment) {
        // Starts a profiler section named from the class, such as CreateWorkspaceView:initialize.
        Profiler.instance.start("$TAG:initialize")

        fragment = contentFragment
    }

    override fun applyTheme() {
        text.setTextColor(UIResources.instance.colorT)
        find_card.setCardBackgroundColor(UIResources.instance.colorA)
    }

    // A later initialize call can attach a fragment again.
    fun clean() {
        fragment = null
    }
}
