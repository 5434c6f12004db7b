/*
 * Fills the base subscribe dialog with a free-plan warning that states the days left, keeps only
 * the do-it-later choice and hides the call-to-listen explanation and card.
 */
package com.garmefen.play.ui.subscribe

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.garmefen.play.R
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager

class FreePlanAboutToExpireDialogFragment : SubscribeDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The "%@" placeholder in the localized title is replaced with the day count, so a profile
        // with 3 days left gets "3" inserted at that spot.
        view.findViewById<TextView>(R.id.title).text = StringsManager.instance.getString(R.string.an_free_plan_info_title).replace("%@", ProfileManager.instance.getDaysUntilFreePlanExpires().toString())
        view.findViewById<TextView>(R.id.subtitle).text = StringsManager.instance.getString(R.string.an_free_plan_info_description)

        setupDoItLaterButton(view)

        view.findViewById<TextView>(R.id.what_is_ctl).visibility = View.GONE
        view.findViewById<CardView>(R.id.call_to_listen_card).visibility = View.GONE
    }

}
