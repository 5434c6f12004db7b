/*
 * Full-screen dialog that shows a consent notice with an embedded learn-more link and two buttons,
 * then reports the user's choice. A caller registers an OnUserConsentListener through
 * setOnUserConsentListener. onStart stretches the window to fill the screen, and onViewCreated
 * fills the texts and wires the buttons. Each button first notifies the listener and then
 * dismisses.
 */
package com.garmefen.play.ads

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager

class UserConsentDialog : DialogFragment() {
    interface OnUserConsentListener {
        fun onUserConsent(userConsent: Boolean)
    }

    companion object {
        private val TAG = UserConsentDialog::class.java.simpleName
    }
    /**
     * Kept only in this field, so when it is null a tap still dismisses but no choice is reported.
     */
    private var listener: OnUserConsentListener? = null

    fun setOnUserConsentListener(listener: OnUserConsentListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_consent_dialog, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            // MATCH_PARENT on both sides plus an opaque white background turns the dialog into a
            // full-screen page instead of a floating window.
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)
            val drawable = ColorDrawable(Color.WHITE)
            dialog.window?.setBackgroundDrawable(drawable);
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds an HTML anchor whose target is the FAQ string and whose label is the learn-more
        // string, then puts it wherever the main text has the token %@. A main text of "Read %@
        // first" becomes "Read <a href=FAQ>label</a> first".
        val learnMoreText = "<a href=" + StringsManager.getInstance().getString(R.string.an_cfg_gdpr_faq) + ">" + StringsManager.getInstance().getString(R.string.an_learn_more) + "</a>"
        view.findViewById<TextView>(R.id.title).text = Html.fromHtml(StringsManager.getInstance().getString(R.string.an_gdprform_maintxt).replace("%@", learnMoreText))
        // Without LinkMovementMethod the anchor would show as styled text, but taps would not open
        // it.
        view.findViewById<TextView>(R.id.title).movementMethod = LinkMovementMethod.getInstance()

        view.findViewById<TextView>(R.id.accept_button_txt).text = StringsManager.getInstance().getString(R.string.an_gdprform_accept)

        view.findViewById<TextView>(R.id.decline_button_txt).text = StringsManager.getInstance().getString(R.string.an_gdprform_noaccept)

        view.findViewById<TextView>(R.id.decline_text).text = StringsManager.getInstance().getString(R.string.an_gdprform_noaccept_desc)
        view.findViewById<CardView>(R.id.accept_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onUserConsent(true)
                dismiss()
            }
        })

        view.findViewById<CardView>(R.id.decline_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onUserConsent(false)
                dismiss()
            }
        })
    }
}
