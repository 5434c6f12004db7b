/*
 * Shows a confirmation dialog after a station is added, with no title bar and a transparent window
 * so only the inflated layout's own background is visible. Callers go through showDialog, which
 * creates a fresh instance each time. The fragment then runs onCreateDialog to set up the window,
 * onCreateView to inflate the layout, and onViewCreated to fill the texts from StringsManager and
 * wire the single action view to dismiss.
 */
package com.garmefen.play.ui.main.profile.addstation

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

class StationAddedDialog : DialogFragment() {

    companion object {

        /**
         * Shows the dialog
         */
        fun showDialog(fm: FragmentManager) {

            // The fixed tag lets the fragment be found again through the FragmentManager.
            StationAddedDialog().show(fm, "StationAddedDialog")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.station_added_dialog, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        // Without a transparent window background, the platform's default dialog frame would be
        // drawn around the layout.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Texts are set at runtime from StringsManager rather than taken from the layout, so the
        // three views show whatever strings StringsManager returns for these ids.
        view.findViewById<TextView>(R.id.title_textView).text = StringsManager.getInstance().getString(R.string.an_station_added_title)
        view.findViewById<TextView>(R.id.description_textView).text = StringsManager.getInstance().getString(R.string.an_station_added_description)
        view.findViewById<TextView>(R.id.thankYou_textView).text = StringsManager.getInstance().getString(R.string.an_station_added_action)
        // SRC_IN keeps the background drawable's shape and alpha but replaces its colour with the
        // theme accent colorA; if the view has no background, nothing is tinted.
        view.findViewById<TextView>(R.id.thankYou_textView).background?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_IN)
        // This is the only listener that dismisses the dialog.
        view.findViewById<TextView>(R.id.thankYou_textView).setOnClickListener { dismiss() }

    }

}
