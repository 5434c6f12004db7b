/*
 * A full-screen tutorial dialog that pages through three text screens with a cross-fading top
 * image and three dots, and places its card just above a target view with an arrow and a pulsing
 * ring around that view. Callers build it with newInstance, which stores the target view and a
 * dismiss listener. onViewCreated sets up the pager, then the click handlers, then a one-shot
 * layout listener that does the placement once sizes are known. Tapping OK saves a preference flag
 * that makes isTutorialAvailable return false. On dismissal the listener is told first, then
 * cleared, and the pulse is stopped.
 */
package com.garmefen.play.ui.tutorialzenobroadcast

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.tutorialzenobroadcast.pulselayout.PulsingRelativeLayout

class ZenoBroadcastTutorialDialog : DialogFragment(), View.OnClickListener {

    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * The view the card and arrow point at; it is read in the layout callback, and null means the
     * card is centred with no arrow or pulse.
     */
    private var broadcastButton: View? = null
    /**
     * Index of the selected page, 0 to 2, shared by updateIndicator and updateTopImage to choose
     * the dot and the image.
     */
    private var pagePosition = 0

    /**
     * Ordered to match textsList, so imagesList[i] is the picture for text page i.
     */
    private val imagesList = listOf(
        R.drawable.zn_tutorial_zn_broadcast_1,
        R.drawable.zn_tutorial_zn_broadcast_2,
        R.drawable.zn_tutorial_zn_broadcast_3
    )

    /**
     * Resolved when the instance is built, so StringsManager must already be usable when
     * newInstance is called.
     */
    private val textsList = listOf(
        StringsManager.instance.getString(R.string.an_zb_pl_screen1txt),
        StringsManager.instance.getString(R.string.an_zb_pl_screen2txt),
        StringsManager.instance.getString(R.string.an_zb_pl_screen3txt)
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tutorial_zeno_broadcast, container, false)
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
        // Done in onStart because the dialog window exists by then; it stretches the window to the
        // full screen so the card can be placed with margins.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.setCancelable(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")

        // setupViewPager runs first so the first dot and image are set before any layout.
        setupViewPager()
        setupClickListeners()
        setupViews()
    }

    private fun setupClickListeners() {
        Log.d(TAG, "setupClickListeners")

        view?.findViewById<PulsingRelativeLayout>(R.id.pulsingLayout)?.setOnClickListener(this)
        view?.findViewById<CardView>(R.id.ok_cardView)?.setOnClickListener(this)
    }

    private fun setupViews() {
        Log.d(TAG, "setupViews")

        // Positions the dialog and arrow once the target view has been laid out
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.d(TAG, "onGlobalLayout")
                // Removing the listener at once keeps placement to a single run; the layoutParams
                // update at the end would otherwise trigger it again.
                view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                val targetViewRect = Rect()
                broadcastButton?.getLocalVisibleRect(targetViewRect)
                // This call overwrites the rect filled by the line above, so the rect ends up in
                // global coordinates.
                broadcastButton?.getGlobalVisibleRect(targetViewRect)
                Log.d(TAG, "broadcastButton rect: $targetViewRect")
                // The !! throws if the fragment is no longer attached to an activity.
                val arrowMargin = activity?.resources?.getDimensionPixelSize(R.dimen.zn_tutorial_zn_broadcast_arrow_margin)!!

                val dialogLP = view?.findViewById<ConstraintLayout>(R.id.dialogLayout)?.layoutParams as RelativeLayout.LayoutParams

                // Falls back to the centred layout when the target's top is below this view's
                // height, that is, off screen.
                if (broadcastButton == null || targetViewRect.top > view?.height!!) {
                    Log.d(TAG, "broadcastButton is null, or BroadcastButton is out of view. " +
                            "Setting the dialog to center without arrow and BroadcastButton")
                    // Example: view height 2000, card height 600, status bar 60 gives (2000 - 600)
                    // / 2 - 60 = 640.
                    dialogLP.topMargin = ((view?.height!! - view?.findViewById<ConstraintLayout>(R.id.dialogLayout)?.height!!) / 2) -
                            Utils.getStatusBarHeight(activity)
                    view?.findViewById<ImageView>(R.id.arrow_imageView)?.visibility = View.INVISIBLE
                }else{
                    Log.d(TAG, "broadcastButton is NOT null, calculating the position of the dialog and arrow")
                    // Example: target top 1500, card height 600, status bar 60, arrow margin 20
                    // gives 1500 - 600 - 60 - 20 = 820, so the card ends just above the button,
                    // leaving room for the arrow.
                    dialogLP.topMargin =
                        targetViewRect.top - view?.findViewById<ConstraintLayout>(R.id.dialogLayout)?.height!! -
                                Utils.getStatusBarHeight(activity) - arrowMargin
                    val arrowLP = view?.findViewById<ImageView>(R.id.arrow_imageView)?.layoutParams as RelativeLayout.LayoutParams
                    // Example: target left 300, margin 20, arrow width 40 gives 240, so the arrow
                    // ends just left of the target.
                    arrowLP.leftMargin = targetViewRect.left - arrowMargin -
                            view?.findViewById<ImageView>(R.id.arrow_imageView)?.width!!

                    view?.findViewById<PulsingRelativeLayout>(R.id.pulsingLayout)?.apply {
                        // attachTo returns a nullable builder, and the safe calls skip the whole
                        // setup if it returns null. A pulse lives 1200 ms and a new one starts
                        // every 900 ms, so pulses overlap for 90 s.
                        attachTo(activity, broadcastButton)
                            ?.setCirclePathOverride(true)
                            ?.setPulsingColor(ContextCompat.getColor(activity!!, R.color.zeno_broadcast_connect_color))
                            ?.setPulsingStrokeWidth(25)
                            ?.setPulseMaxScale(1.6f)
                            ?.setDurationMs(90000)
                            ?.setPulseLifeSpanMs(1200)
                            ?.setRespawnRateMs(900)
                            ?.setAlphaInterpolator(AccelerateInterpolator())
                            ?.setScaleInterpolator(LinearInterpolator())
                    }

                }
                // Assigning the params again makes the margin change take effect.
                view?.findViewById<ConstraintLayout>(R.id.dialogLayout)?.layoutParams = dialogLP
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be called in onCreate, before the dialog is created, for the full-screen style to
        // apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    /**
     * Must be called before the layout callback runs, since broadcastButton is read only there.
     */
    fun setTargetView(viewToGetPosition: View? = null) {
        broadcastButton = viewToGetPosition
    }

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    override fun onClick(v: View?) {
        // Only the OK card acts; clicks on the pulsing layout match no branch.
        when (v?.id) {
            R.id.ok_cardView -> onOkClicked()
        }
    }

    private fun onOkClicked() {
        Log.d(TAG, "onOkClicked")
        // Only this path sets the flag. A back-press cancel dismisses without it, so the tutorial
        // stays available.
        Common.instance.sharedPreferences.edit().putBoolean("tutorialZenoBroadcastShown", true).apply()
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        Log.d(TAG, "onDismiss")
        super.onDismiss(dialog)
        // The listener receives null, not the dialog.
        dismissListener?.onDismiss(null)
        // Runs after the listener is notified, so the listener gets one call and the pulse
        // animation stops.
        clean()
    }

    fun clean(){
        dismissListener = null
        view?.findViewById<PulsingRelativeLayout>(R.id.pulsingLayout)?.stop()
    }

    /**
     * Fixed to three dots. For a position outside 0 to 2, every dot shows as unselected.
     */
    private fun updateIndicator() {
        view?.findViewById<ImageView>(R.id.indicator1)?.setBackgroundResource(
            if (pagePosition == 0) R.drawable.indicator_selected_green else R.drawable.indicator_unselected
        )
        view?.findViewById<ImageView>(R.id.indicator2)?.setBackgroundResource(
            if (pagePosition == 1) R.drawable.indicator_selected_green else R.drawable.indicator_unselected
        )
        view?.findViewById<ImageView>(R.id.indicator3)?.setBackgroundResource(
            if (pagePosition == 2) R.drawable.indicator_selected_green else R.drawable.indicator_unselected
        )
    }

    private fun setupViewPager(){
        Log.d(TAG, "setupViewPager")
        // pagePosition is still 0 here, so the first dot is marked.
        updateIndicator()
        view?.findViewById<TextView>(R.id.ok_textView)?.text = StringsManager.instance.getString(R.string.an_zb_pl_button)
        view?.findViewById<ImageView>(R.id.top_imageView)?.setImageResource(imagesList[0])

        view?.findViewById<ViewPager>(R.id.viewPager)?.adapter = SlidingTextViewAdapter(
            activity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context"),
            textsList
        )
        view?.findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                positionOffsetPixels: Int) {
            }

            // Only a change of page matters here; scroll callbacks do nothing.
            override fun onPageSelected(position: Int) {
                Log.d(TAG, "onPageSelected $position")
                pagePosition = position
                updateIndicator()
                updateTopImage()
            }
        })
    }

    /**
     * Cross-fade: the first image fades from 1 to 0 over 500 ms and then swaps to the new image,
     * still invisible. The second image gets the new picture at alpha 0 and fades in. On the next
     * change the first is reset to 1, now showing the current picture, so it covers the second
     * while it reloads.
     */
    private fun updateTopImage(){
        // Cancels any fade still running so a quick page change starts from fixed alpha values.
        view?.findViewById<ImageView>(R.id.top_imageView)?.animate()?.withEndAction {}?.cancel()
        view?.findViewById<ImageView>(R.id.top_imageView)?.alpha = 1f
        view?.findViewById<ImageView>(R.id.top_imageView)?.animate()?.withEndAction {
            view?.findViewById<ImageView>(R.id.top_imageView)?.setImageResource(imagesList[pagePosition])
        }
            ?.setDuration(500)
            ?.setInterpolator(LinearInterpolator())
            ?.alpha(0f)
            ?.start()

        view?.findViewById<ImageView>(R.id.top_imageView_2)?.animate()?.withEndAction {}?.cancel()
        view?.findViewById<ImageView>(R.id.top_imageView_2)?.alpha = 0f
        view?.findViewById<ImageView>(R.id.top_imageView_2)?.setImageResource(imagesList[pagePosition])
        view?.findViewById<ImageView>(R.id.top_imageView_2)?.animate()?.withEndAction {
            view?.findViewById<ImageView>(R.id.top_imageView_2)?.alpha = 1f
        }
            ?.setDuration(500)
            ?.setInterpolator(LinearInterpolator())
            ?.alpha(1f)
            ?.start()
    }

    companion object {
        val TAG = ZenoBroadcastTutorialDialog::class.java.name

        /**
         * Target and listener are set as plain properties, not Bundle arguments.
         */
        fun newInstance(viewToGetPosition: View? = null, dismissListener: DialogInterface.OnDismissListener? = null) : ZenoBroadcastTutorialDialog {
            return ZenoBroadcastTutorialDialog().apply {
                setTargetView(viewToGetPosition)
                setDismissListener(dismissListener)
            }
        }

        /**
         * Returns true until the OK button has stored the flag.
         */
        fun isTutorialAvailable(): Boolean {
            return !Common.instance.sharedPreferences.getBoolean("tutorialZenoBroadcastShown", false)
        }
    }

}
