/*
 * Shows a prompt that offers a rewarded video for a stream, with an alternative to continue
 * without it and, for some users, a subscription offer. Tapping the play image dismisses the
 * dialog and hands the stream to AdsManager. The exit button and the close icon share one
 * listener: if the stream has a non-empty urlAdFull, that URL replaces the stream's url and the
 * stream is played through PlayerManager. The stream comes only from setStream and is never
 * written to the saved state, so a recreated dialog has a null stream. All visible text is read
 * through StringsManager.
 */
package com.garmefen.play.ui.rewarded

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.billing.PlayBillingManager
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources

/**
 * Dialog fragment for rewarded ad content
 */
class RewardedAdsDialogFragment : DialogFragment() {

    /**
     * Holds a reference to the caller's StreamInfo, not a copy, so the url rewrite in the exit
     * path changes the caller's object too.
     */
    private var stream: StreamInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.rewarded_ad_warning_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Runs in onStart, once the dialog window exists, so the window fills the width and its
        // height follows the content; with no dialog the safe calls skip it.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logs the popup view with the stream id, or null when no stream was set.
        StatisticsManager.instance.trackRewardPopupView(stream?.id)

        view.findViewById<TextView>(R.id.title).text =
            StringsManager.instance.getString(R.string.an_watch_reward)

        view.findViewById<ImageView>(R.id.play).setImageResource(R.drawable.play_reward)

        // Dismisses before starting the ad so the dialog is not left over the ad screen; with no
        // stream (a dialog the system recreated) no ad is shown.
        view.findViewById<ImageView>(R.id.play).setOnClickListener {
            dismiss()
            AdsManager.instance.showRewardedVideo(stream)
        }

        // With a stream set but urlAdFull null or empty, this only dismisses and plays nothing;
        // with a non-empty urlAdFull the url is overwritten before playStream, which reads the
        // same object.
        val onExitClickListener = View.OnClickListener {
            if (stream != null) {
                dismiss()
                if (!stream!!.urlAdFull.isNullOrEmpty()) {
                    stream!!.url = stream!!.urlAdFull!!
                    playStream()
                }
            } else {
                Log.e(TAG, "Couldn't play! Stream is null!")
            }
        }

        //only show subscribe option if user is not subscribed and it's the premium distribution of the app
        if (!ProfileManager.instance.isSubscribed && ApplicationsManager.INSTANCE.isPremiumPackage()) {
            // The subscribe include view is hidden until setupActionButton makes it visible, so
            // users who are subscribed or on another package never see it.
            setupActionButton(
                view.findViewById(R.id.subscribe_include),
                R.string.an_subscribe_now,
                UIResources.instance.colorA,
                R.drawable.zn_ic_premium_star
            )
            view.findViewById<View>(R.id.subscribe_include).setOnClickListener {
                StatisticsManager.instance.trackRewardSubscriptionPress()
                PlayBillingManager.instance.initSubscriptionFlow()
                dismiss()
            }


            // The "%@" placeholder in the localized text is replaced with the profile's payment
            // price.
            view.findViewById<TextView>(R.id.get_unlimited_live_streaming).text =
                StringsManager.instance.getString(R.string.an_unlimited_live_streaming)
                    .replace("%@", ProfileManager.instance.getProfilePaymentPrice())

            view.findViewById<TextView>(R.id.get_unlimited_live_streaming)
                .visibility = View.VISIBLE

        }

        view.findViewById<LinearLayout>(R.id.no_thanks_layout).findViewById<Button>(R.id.no_thanks_button).text =
            StringsManager.instance.getString(R.string.an_watch_reward_exit)

        view.findViewById<LinearLayout>(R.id.no_thanks_layout).findViewById<Button>(R.id.no_thanks_button).setOnClickListener(onExitClickListener)

        view.findViewById<LinearLayout>(R.id.no_thanks_layout).visibility = View.VISIBLE


        // The description appears only when urlAdFull is not null and the text is non-empty; an
        // empty urlAdFull still shows it, even though the exit listener then plays nothing.
        val exitDescText =
            StringsManager.instance.getString(R.string.an_watch_reward_exit_desc)
        if (stream != null) {
            if (stream!!.urlAdFull != null && !exitDescText.isNullOrEmpty()) {
                view.findViewById<LinearLayout>(R.id.no_thanks_layout)
                    .findViewById<TextView>(R.id.no_thanks_description).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.no_thanks_layout)
                    .findViewById<TextView>(R.id.no_thanks_description).text =
                    StringsManager.instance.getString(R.string.an_watch_reward_exit_desc)
            }
        }

        view.findViewById<TextView>(R.id.or_label).text = StringsManager.instance.getString(R.string.an_or)

        // The close icon is tinted with colorT and uses the same exit listener, so closing acts
        // the same as the exit button.
        view.findViewById<ImageView>(R.id.close).setColorFilter(UIResources.instance.colorT)
        view.findViewById<ImageView>(R.id.close).setOnClickListener(onExitClickListener)

    }


    /**
     * The body is empty and super is not called, so nothing about the stream is kept across
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {}

    /**
     * Call before the view is created: onViewCreated reads the stream for tracking and for the
     * description, and both listeners read it later.
     */
    fun setStream(stream: StreamInfo) {
        this.stream = stream
    }

    /**
     * Only the exit listener calls this, after the stream's url has been set to urlAdFull.
     */
    private fun playStream() {
        if (stream != null) {
            PlayerManager.instance.internalPlay(stream!!)

        } else {
            Log.e(TAG, "Couldn't play! Stream is null!")
        }
    }

    /**
     * SRC_ATOP keeps the background's own shape and alpha but draws it in the given color; a view
     * with no background is left untinted.
     */
    private fun setupActionButton(btnView: View, textResId: Int, color: Int, icon: Int) {
        btnView.findViewById<ImageView>(R.id.blend_cta)
            .setImageResource(R.drawable.an_ic_ctl_blenders)
        btnView.visibility = View.VISIBLE

        var drawable = btnView.background
        if (drawable != null) {
            drawable.setColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP
            )
        }

        btnView.findViewById<ImageView>(R.id.icon_cta).setImageResource(icon)
        btnView.findViewById<TextView>(R.id.title_cta).text =
            StringsManager.instance.getString(textResId)
    }

    companion object {
        private val TAG = RewardedAdsDialogFragment::class.java.simpleName
    }

}
