/*
 * Shows the chat terms as a tappable link to Common's termsUrl, together with accept and decline
 * buttons. Each button reports true or false to the listener, if one is set, and then dismisses
 * the dialog; closing the dialog any other way reports nothing. The listener is held in a plain
 * field, so an instance the system recreates has none until the listener is set again.
 */
package com.garmefen.play.ui.station.chat

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

/**
 * The chat's terms of use: the user must agree before writing in the chat. The choice is reported
 * through the listener, then the dialog closes.
 */
class EulaDialog : DialogFragment() {
    interface OnUserConsentListener {
        fun onUserConsent(userConsent: Boolean)
    }

    /**
     * Null until set; with no listener, a tap on either button still closes the dialog.
     */
    private var listener: OnUserConsentListener? = null

    fun setOnUserConsentListener(listener: OnUserConsentListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.eula_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(UIResources.getInstance().colorB1)
        view.findViewById<TextView>(R.id.title).text = StringsManager.getInstance().getString(R.string.an_terms_and_conditions)
        view.findViewById<TextView>(R.id.title).setTextColor(UIResources.getInstance().colorT)
        // The terms text links to the terms page; without the movement method the link cannot be tapped.
        view.findViewById<TextView>(R.id.agreement).text =
                Html.fromHtml("<a href=" + Common.getInstance().termsUrl + ">" + StringsManager.getInstance().getString(R.string.an_terms_and_conditions) + "</a>")
        view.findViewById<TextView>(R.id.agreement).movementMethod = LinkMovementMethod.getInstance()
        // The link takes colorA from the theme instead of the default link color.
        view.findViewById<TextView>(R.id.agreement).setLinkTextColor(UIResources.getInstance().colorA)

        view.findViewById<TextView>(R.id.accept_button).text = StringsManager.getInstance().getString(R.string.an_ok)
        view.findViewById<TextView>(R.id.accept_button).setOnClickListener {
            // The answer is reported before dismiss(), so the listener runs while the dialog is
            // still attached.
            listener?.onUserConsent(true)
            dismiss()
        }
        view.findViewById<TextView>(R.id.decline_button).text = StringsManager.getInstance().getString(R.string.an_cancel)
        view.findViewById<TextView>(R.id.decline_button).setOnClickListener {
            listener?.onUserConsent(false)
            dismiss()
        }
    }
}
