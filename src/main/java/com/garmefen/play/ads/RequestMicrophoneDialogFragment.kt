/*
 * Shows a title-less dialog asking the user to allow microphone access, with every visible text
 * taken from StringsManager rather than from the layout. Both buttons go to onUserClicked. On
 * accept, it records in AdsManager that this dialog should not be shown again and asks the system
 * for RECORD_AUDIO. Either choice closes the dialog.
 */
package com.garmefen.play.ads

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager

class RequestMicrophoneDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature has to be removed here, before the DialogFragment sets the dialog's
        // content view, because Android rejects window features requested after content is added.
        dialog!!.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.microphone_permission_dialog, container, false)
        val textView1: TextView = view.findViewById(R.id.text1)
        textView1.text = StringsManager.getInstance().getString(R.string.an_mic_access_text1)

        val textView2: TextView = view.findViewById(R.id.text2)
        textView2.text = StringsManager.getInstance().getString(R.string.an_mic_access_text2)

        val textView3: TextView = view.findViewById(R.id.text3)
        textView3.text = StringsManager.getInstance().getString(R.string.an_mic_access_text3)

        val acceptText: TextView = view.findViewById(R.id.accept_button_txt)
        acceptText.text = StringsManager.getInstance().getString(R.string.an_gdprform_accept)

        val declineText: TextView = view.findViewById(R.id.decline_button_txt)
        declineText.text = StringsManager.getInstance().getString(R.string.an_gdprform_noaccept)

        view.findViewById<CardView>(R.id.accept_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onUserClicked(true)
            }
        })

        view.findViewById<CardView>(R.id.decline_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onUserClicked(false)
            }
        })
        return view
    }

    /**
     * When the user declines, or the fragment is no longer attached to an activity, this only
     * dismisses. The don't-show flag is set only on an accepted tap while attached.
     */
    private fun onUserClicked(userConsent: Boolean) {

        if (userConsent) {
            val activity = activity
            if (activity != null) {
                AdsManager.getInstance().setDontShowAudioPermissionDialog()

                // The result of this request goes to the hosting activity's
                // onRequestPermissionsResult with request code 1, not to this fragment.
                ActivityCompat.requestPermissions(activity,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        1)
            }
        }

        dismiss()
    }

}
