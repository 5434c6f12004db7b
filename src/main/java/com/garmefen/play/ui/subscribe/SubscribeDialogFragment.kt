/*
 * Shows a subscription offer as a full-screen dialog and handles the user's choice. onCreateDialog
 * removes the title bar, onStart stretches the window, and onViewCreated fills the layout with
 * localized text, themed colors and click handlers. Pressing the subscribe card records a
 * statistics event and starts the billing flow. The close icon and the "later" card only dismiss
 * the dialog. While the view exists, the dialog also listens on the UI event bus, so a
 * HideSubscriptionDialogEvent posted elsewhere closes it, and onDestroyView stops that listening.
 */
package com.garmefen.play.ui.subscribe

import android.app.Dialog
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.billing.PlayBillingManager
import com.garmefen.play.data.bus.HideSubscriptionDialogEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

open class SubscribeDialogFragment : DialogFragment() {

    /**
     * Used as the log tag for bus errors; it resolves to the runtime subclass name when this open
     * class is extended.
     */
    val TAG: String = javaClass.simpleName

    /**
     * Holds the bus subscription from onViewCreated until onDestroyView, where it is disposed and
     * cleared.
     */
    var uiSubscription : Disposable? = null

    open override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature has to be requested before the dialog's content is set, so it is done
        // right after the dialog is created.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Setting the window to MATCH_PARENT in both directions, with an opaque white
            // background, makes the dialog cover the whole screen instead of floating as a card.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
    }

    open override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_dialog_view, container, false)
    }

    open override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Events are delivered on the main thread so dismiss() runs on the UI thread, and all
        // other event types are ignored. A stream error is only logged, and the stream then ends,
        // so after an error the dialog no longer reacts to the bus.
        uiSubscription = UIEventBus.instance.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it is HideSubscriptionDialogEvent) {
                        dismiss()
                    }
                }, {e -> Log.e(TAG, "Could not retrieve bus event" , e)})

        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        view.findViewById<ImageView>(R.id.close).setImageResource(UIResources.instance.fullscreenDialogCloseImage)
        setupTermsAndConditions(view)
        applyTheme(view)
        view.findViewById<TextView>(R.id.title).setText(StringsManager.instance.getString(R.string.an_subscribe_header_title))
        view.findViewById<TextView>(R.id.free_station_link).setText("")
        // The free station link has no action
        view.findViewById<TextView>(R.id.free_station_link).setOnClickListener {

        }
        // Each %@ in the localized text is replaced with the profile payment price. For example,
        // "Just %@ a month" with price "4.99" becomes "Just 4.99 a month".
        view.findViewById<TextView>(R.id.subtitle).setText(
                StringsManager.instance.getString(R.string.an_subscribe_header_description)
                .replace("%@", ProfileManager.instance.getProfilePaymentPrice())
        )
        // The what_is_ctl text and the call_to_listen_card are always hidden in this dialog.
        view.findViewById<TextView>(R.id.what_is_ctl).visibility = View.GONE
        view.findViewById<CardView>(R.id.call_to_listen_card).visibility = View.GONE
        view.findViewById<TextView>(R.id.subscribe_now_button).setText(StringsManager.instance.getString(R.string.an_subscribe_now_title))
        view.findViewById<TextView>(R.id.unlimited_streaming_description).setText(StringsManager.instance.getString(R.string.an_unlimited_live_streaming)
                .replace("%@", ProfileManager.instance.getProfilePaymentPrice()))
        setupDoItLaterButton(view)
        // The press is tracked under the PREMIUM screen before the billing flow starts. The dialog
        // stays open afterwards, so closing it is left to the user or to a
        // HideSubscriptionDialogEvent.
        view.findViewById<CardView>(R.id.subscribe_card).setOnClickListener {
            StatisticsManager.instance.trackSubscriptionPress(Event.ScreenEnum.PREMIUM)
            PlayBillingManager.instance.initSubscriptionFlow()
        }

    }

    private fun setupTermsAndConditions(view: View) {
        // The privacy link starts with a <br>, so it renders on a new line. Both URLs are inserted
        // into href unquoted, exactly as fetched.
        val privacyPolicy = "<br><a href=" + StringsManager.instance.getString(R.string.an_cfg_policy_privacy_url) + ">Privacy Policy</a>"
        val termsAndCondition = "<a href=" + Common.instance.termsUrl + ">Terms and Condition</a>"
        var sTerms = StringsManager.instance.getString(R.string.an_agree_terms_and_conditions)
        // First placeholder is the privacy policy link, any remaining ones the terms link
        sTerms = sTerms.replaceFirst(( "%@").toRegex(), privacyPolicy)
        sTerms = sTerms.replace(( "%@"), termsAndCondition)
        // Html.fromHtml turns the anchors into link spans. LinkMovementMethod is what makes
        // tapping them open the URL; without it the links would show but do nothing.
        view.findViewById<TextView>(R.id.agree_terms).setText(Html.fromHtml(sTerms))
        view.findViewById<TextView>(R.id.agree_terms).setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * Colors and the header image all come from UIResources, so the same layout follows whatever
     * palette that object supplies.
     */
    private fun applyTheme(view: View) {
        view.findViewById<TextView>(R.id.unlimited_streaming_description).setTextColor(UIResources.instance.colorG)
        view.findViewById<TextView>(R.id.agree_terms).setTextColor(UIResources.instance.colorT)
        view.findViewById<TextView>(R.id.agree_terms).setLinkTextColor(UIResources.instance.colorT)
        view.findViewById<TextView>(R.id.free_station_link).setTextColor(UIResources.instance.colorT)
        view.setBackgroundColor(UIResources.instance.colorB1)
        view.findViewById<TextView>(R.id.title).setTextColor(UIResources.instance.colorT)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(UIResources.instance.colorG)
        view.findViewById<FrameLayout>(R.id.do_it_later_layout).setBackgroundColor(UIResources.instance.colorB2)
        view.findViewById<TextView>(R.id.do_it_later).setTextColor(UIResources.instance.colorT)
        view.findViewById<FrameLayout>(R.id.header).setBackgroundResource(UIResources.instance.fullscreenDialogHeaderBgImage)
    }

    /**
     * Forces the later card to be visible even if the layout hides it, and wires it to do nothing
     * but dismiss the dialog.
     */
    fun setupDoItLaterButton(parent: View) {
        val doItLaterCard = parent.findViewById<CardView>(R.id.do_it_later_card)
        doItLaterCard.visibility = View.VISIBLE
        parent.findViewById<CardView>(R.id.do_it_later_card).setOnClickListener {
            dismiss()
        }
        val doItLater = parent.findViewById<TextView>(R.id.do_it_later)
        doItLater.setText(StringsManager.instance.getString(R.string.an_i_will_do_it_later))
    }

    open override fun onDestroyView() {
        // Disposing before super stops a late bus event from calling dismiss() after the view is
        // gone. Nulling the field lets a later onViewCreated start a fresh subscription.
        uiSubscription?.dispose()
        uiSubscription = null
        super.onDestroyView()
    }
}
