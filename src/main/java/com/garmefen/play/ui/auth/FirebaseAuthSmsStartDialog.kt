/*
 * Shows a full-screen prompt that asks the user to verify a phone number by SMS through the
 * FirebaseUI phone provider, and lets them skip a limited number of times. onCreateView fills the
 * texts from StringsManager, wires the continue, info and skip cards, and colours the view last.
 * The continue card launches the sign-in activity, and its result returns to onActivityResult. A
 * successful sign-in stores the phone number in the profile; it and a skip both go through
 * closeDialog, which dismisses and starts onboarding, while cancelling finishes the host activity.
 */
package com.garmefen.play.ui.auth

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.onboarding.OnBoardingActivity
import org.jetbrains.anko.alert
import kotlin.text.Regex

class FirebaseAuthSmsStartDialog : DialogFragment()  {

    private val TAG = javaClass.simpleName

    companion object {
        /**
         * Request code that onActivityResult uses to recognise the sign-in result; it is declared
         * var but only ever read.
         */
        private var RC_SIGN_IN = 123
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before the dialog's content is set, so the title
        // bar is removed here on the freshly built dialog rather than later.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            // The window is sized in onStart, when the dialog's window exists, so that it fills
            // the screen; the white drawable replaces the default framed dialog background.
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sms_auth, container, false)

        view.findViewById<TextView>(R.id.title).text = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_title)
        view.findViewById<TextView>(R.id.subtitle).text = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_message)
        // Html.fromHtml turns the anchors built by agreementUrl into link spans, and the movement
        // method set on the next line is what makes them respond to taps.
        view.findViewById<TextView>(R.id.agreement).text = Html.fromHtml(agreementUrl())
        view.findViewById<TextView>(R.id.agreement).movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.info_textView).text = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_info_button_text)

        view.findViewById<CardView>(R.id.info_card).setOnClickListener {
            // If the view has no context, the safe calls skip building and showing the alert.
            view.context?.alert {
                positiveButton(StringsManager.getInstance().getString(R.string.an_sms_authentication_agreement_button_text)) {
                    it.dismiss()
                }
                title = StringsManager.getInstance().getString(R.string.an_sms_authentication_agreement_title)
                message = StringsManager.getInstance().getString(R.string.an_sms_authentication_agreement_message)
            }?.show()
        }

        GlideManager.getGlide(view.findViewById<ImageView>(R.id.image).context, R.mipmap.ic_launcher).into(view.findViewById<ImageView>(R.id.image))

        StatisticsManager.getInstance().trackSmsAuthView()

        // Only the phone provider is offered to the FirebaseUI sign-in flow.
        val providers = listOf(
                AuthUI.IdpConfig.PhoneBuilder()
                        .build())

        view.findViewById<TextView>(R.id.continue_textView).text = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_continue_button_text)
        view.findViewById<CardView>(R.id.continue_card).setOnClickListener {
            // The activity is started from the fragment, so its result comes back to this
            // fragment's onActivityResult with RC_SIGN_IN.
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .build(),
                    RC_SIGN_IN)
        }
        // Skips used so far, persisted across launches; it reads as 0 when the user has never
        // skipped.
        val skippedCount = Common.getInstance().sharedPreferences.getInt("sms_auth_skip_counter", 0)
        if (ApplicationsManager.INSTANCE.countSkipExcedeed(skippedCount)) {
            hideSkipButton(view)
        } else {
            // With smsSkippableCount 3 and one skip used, remainingSkips is 2 and the caption
            // becomes "<skip text> (2) "; at 0 or below the plain caption is used.
            // trackSmsAuthCancel is recorded when the skip button is shown, not when it is
            // pressed.
            var remainingSkips = ApplicationsManager.INSTANCE.smsSkippableCount() - skippedCount
            StatisticsManager.getInstance().trackSmsAuthCancel()
            var skipButtonCaption = StringsManager.getInstance().getString(R.string.an_sms_authentication_started_skip_button_text)
            skipButtonCaption = if (remainingSkips > 0) "$skipButtonCaption ($remainingSkips) " else skipButtonCaption
            view.findViewById<TextView>(R.id.skip_textView).text = skipButtonCaption
            view.findViewById<CardView>(R.id.skip_card).visibility = View.VISIBLE
            view.findViewById<CardView>(R.id.skip_card).setOnClickListener {
                // Stores skippedCount + 1 using the value read when the view was built; apply
                // writes asynchronously before the dialog closes.
                Common.getInstance().sharedPreferences.edit().putInt("sms_auth_skip_counter", skippedCount + 1).apply()
                closeDialog()
            }
        }
        applyTheme(view)
        return view
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            // The response may be null, for example when the user backs out of the flow, hence the
            // safe calls below.
            val response = IdpResponse.fromResultIntent(data)

            if (resultCode == Activity.RESULT_OK) {
                StatisticsManager.getInstance().trackSmsAuthOK()

                ProfileManager.getInstance().updateProfileWithPhoneNumber(response?.phoneNumber)
                closeDialog()
            } else {

                // On failure the dialog stays open, so the user can continue again or skip.
                Log.e(TAG, "Sign in has failed", response?.getError())
                StatisticsManager.getInstance().trackSmsAuthError("AuthError", response?.error?.message)

            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // A back press or touch outside finishes the host activity, which then ends without
        // reaching onboarding.
        activity.finish()
    }

    private fun closeDialog() {
        dismiss()
        // The activity reference is read after dismiss and handed to onboarding.
        OnBoardingActivity.callOnBoarding(activity)
    }

    private fun hideSkipButton(view: View) {
        view.findViewById<CardView>(R.id.skip_card).visibility = View.GONE
    }

    // The first "%@" takes the privacy policy link, the remaining ones the terms link.
    private fun agreementUrl(): String {
        // For a template "Accept %@ and %@", replaceFirst puts the privacy link in the first slot
        // and replace fills every later "%@" with the terms link; "%@" has no regex
        // metacharacters, so the Regex matches it literally.
        val privacyUrl = "<a href=${Common.getInstance().privacyPolicyUrl}>Privacy Policy</a>"
        val termsUrl = "<a href=${Common.getInstance().termsUrl}>Terms and Condition</a>"
        return StringsManager.getInstance().getString(R.string.an_sms_authentication_started_agreement).replaceFirst(Regex("%@"), privacyUrl).replace("%@", termsUrl)
    }

    private fun applyTheme(view: View) {
        // Runs after all views are set up, so these colours override the layout's; the skip card
        // is coloured even when it is hidden.
        view.setBackgroundColor(UIResources.getInstance().getColorB1())
        view.findViewById<CardView>(R.id.continue_card).setCardBackgroundColor(UIResources.getInstance().getColorA())
        view.findViewById<TextView>(R.id.continue_textView).setTextColor(resources.getColor(R.color.zn_light_background_2))
        view.findViewById<CardView>(R.id.info_card).setCardBackgroundColor(resources.getColor(R.color.zn_auth_sms_info_bg_color))
        view.findViewById<TextView>(R.id.title).setTextColor(UIResources.getInstance().getColorT())
        view.findViewById<TextView>(R.id.subtitle).setTextColor(UIResources.getInstance().getColorG())
        view.findViewById<TextView>(R.id.agreement).setTextColor(UIResources.getInstance().getColorT())
        view.findViewById<CardView>(R.id.skip_card).setCardBackgroundColor(UIResources.getInstance().getColorS())
        view.findViewById<TextView>(R.id.skip_textView).setTextColor(UIResources.getInstance().getColorT())
    }
}
