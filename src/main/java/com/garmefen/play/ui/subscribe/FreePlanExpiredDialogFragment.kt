/*
 * Shows the dialog for a stream whose free plan has expired, offering either call-to-listen or a
 * do-it-later choice. newInstance packs the station, stream and phone values into the fragment
 * arguments, and onViewCreated reads them back before building the view. Which choice appears
 * depends on isEligibleForCtl, which reads phone, so the arguments must be copied into the fields
 * first. Both branches end by recording that the premium dialog was shown for the stream.
 */
package com.garmefen.play.ui.subscribe

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.garmefen.play.R
import com.garmefen.play.data.bus.CTLEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager

class FreePlanExpiredDialogFragment : SubscribeDialogFragment() {

    /**
     * These fields are filled only in onViewCreated from the arguments; reading any of them before
     * that throws an UninitializedPropertyAccessException.
     */
    private lateinit var stationId: String
    private lateinit var stationName: String
    private lateinit var streamId: String
    private lateinit var phone: String

    companion object {
        /**
         * The key names used here must match the ones read in onViewCreated, including the dotted
         * station name key.
         */
        fun newInstance(stationId: String, stationName: String, streamId: String, phone: String): FreePlanExpiredDialogFragment {
            val fragment = FreePlanExpiredDialogFragment()

            val args = Bundle()
            args.putString("station_id", stationId)
            args.putString("station.name", stationName)
            args.putString("stream_id", streamId)
            args.putString("phone", phone)

            fragment.arguments = args

            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each value is force-unwrapped, so a fragment created without newInstance, or with any of
        // the four keys missing, throws a NullPointerException here.
        stationId = arguments?.getString("station_id")!!
        streamId = arguments?.getString("stream_id")!!
        phone = arguments?.getString("phone")!!
        stationName = arguments?.getString("station.name")!!

        view.findViewById<TextView>(R.id.title).text = StringsManager.instance.getString(R.string.an_free_plan_expired_title)
        view.findViewById<TextView>(R.id.title).text = ""
        view.findViewById<TextView>(R.id.call_to_listen_button).text = StringsManager.instance.getString(R.string.an_call_to_listen_option)

        view.findViewById<TextView>(R.id.what_is_ctl).text = StringsManager.instance.getString(R.string.an_what_is_ctl_title)

        // Example: a non-empty phone on a non-tablet device shows the call-to-listen card and
        // hides the do-it-later card, while an empty phone or a tablet takes the else branch.
        if (isEligibleForCtl()) {
            // The payment price from the profile replaces the "%@" placeholder in the description.
            view.findViewById<TextView>(R.id.subtitle).text = StringsManager.instance.getString(R.string.an_free_plan_expired_description).replace("%@", ProfileManager.instance.getProfilePaymentPrice())
            view.findViewById<TextView>(R.id.what_is_ctl).visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.what_is_ctl).setOnClickListener {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(StringsManager.instance.getString(R.string.an_what_is_ctl_content))

                builder.setPositiveButton(StringsManager.instance.getString(R.string.an_ok)) { dialog, which ->
                    dialog.dismiss()
                }

                builder.create().show()
            }

            view.findViewById<CardView>(R.id.call_to_listen_card).visibility = View.VISIBLE
            view.findViewById<CardView>(R.id.do_it_later_card).visibility = View.GONE

            // A press records the call-to-listen statistics, posts a CTLEvent with the station and
            // phone to the UI bus, updates the stream's playing time and then closes this dialog.
            view.findViewById<CardView>(R.id.call_to_listen_card).setOnClickListener {
                StatisticsManager.instance.trackCTLPress(stationId, stationName, Event.ScreenEnum.PREMIUM, phone)

                UIEventBus.instance.post(CTLEvent(stationId, phone))

                StreamsManager.instance.updateStreamPlayingTime(streamId)

                this.dismiss()
            }
        } else {
            view.findViewById<TextView>(R.id.subtitle).text = StringsManager.instance.getString(R.string.an_free_plan_expired_description_noctl)

            view.findViewById<TextView>(R.id.what_is_ctl).visibility = View.GONE
            view.findViewById<CardView>(R.id.call_to_listen_card).visibility = View.GONE
            view.findViewById<CardView>(R.id.do_it_later_card).visibility = View.VISIBLE

            setupDoItLaterButton(view)
        }

        // Runs after either branch, so each view creation of this dialog is tracked once.
        StatisticsManager.instance.trackPremiumDialog(streamId)
    }

    // Call-to-listen needs a phone number and is not offered on tablets
    private fun isEligibleForCtl(): Boolean = phone.isNotEmpty() && !resources.getBoolean(R.bool.isTablet)

}
