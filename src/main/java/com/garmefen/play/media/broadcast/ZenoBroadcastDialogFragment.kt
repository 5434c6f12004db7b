/*
 * Shows a dialog where the user enters a name and subject, asks ZenoBroadcastManager for access to
 * a call, and then switches to a connected view with a running timer. onViewCreated checks the
 * microphone permission, binds the views and wires the input, connect, speaker and animation
 * handlers. The manager is handed this fragment as a LiveCallUIListener and reports back through
 * onJoined and onCallEnded, which move their work onto the UI thread. isConnectionRequestSent and
 * the view fields are shared by all these handlers. onDismiss resets audio routing and leaves the
 * call.
 */
package com.garmefen.play.media.broadcast

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.animation.ValueAnimator
import android.media.AudioManager
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.Chronometer
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.ui.UserPermissionsBus

import io.reactivex.disposables.Disposable

class ZenoBroadcastDialogFragment : androidx.fragment.app.DialogFragment(), LiveCallUIListener {
    private var title: TextView? = null
    private var ripple: ShapeRipple? = null
    private var name: TextInputEditText? = null
    private var subject: TextInputEditText? = null
    private var description: TextView? = null
    private var zoomInAnimation: Animation? = null
    private var connectButton: Button? = null
    private var bg: View? = null
    private var inputLayout: View? = null
    private var connectedLayout: View? = null
    private var chronometer: Chronometer? = null
    private var bounceValueAnimator: ValueAnimator? = null
    private var nameInputLayout: TextInputLayout? = null
    private var subjectInputLayout: TextInputLayout? = null


    /**
     * Stays false until connect passes validation; the connect button reads it to choose between
     * sending a request and dismissing, and onDismiss clears it.
     */
    private var isConnectionRequestSent: Boolean = false
    /**
     * Set only when a permission request was made, so onDismiss can stop listening for its result.
     */
    private var permissionSubscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, com.garmefen.play.R.style.ZenoBroadcastDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.garmefen.play.R.layout.broadcast_dialog_fragment, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    companion object {

        private val TAG = ZenoBroadcastDialogFragment::class.java.name
        /**
         * Request code sent with the microphone request and matched again against events from
         * UserPermissionsBus.
         */
        private var REQUEST_AUDIO = 1002
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before any view is bound; it only sends the request and subscribes, so it touches
        // no view fields.
        checkAudioPermissions(context!!)
        this.name = view.findViewById(com.garmefen.play.R.id.name)
        this.subject = view.findViewById(com.garmefen.play.R.id.subject)
        this.title = view.findViewById(com.garmefen.play.R.id.title)
        this.description = view.findViewById(com.garmefen.play.R.id.description)
        this.connectButton = view.findViewById(com.garmefen.play.R.id.button)
        this.bg = view.findViewById(com.garmefen.play.R.id.bg)
        this.inputLayout = view.findViewById(com.garmefen.play.R.id.input_layout)
        this.connectedLayout = view.findViewById(com.garmefen.play.R.id.connected_layout)
        this.chronometer = view.findViewById(com.garmefen.play.R.id.chronometer)
        this.nameInputLayout = view.findViewById(com.garmefen.play.R.id.name_input_layout)
        this.subjectInputLayout = view.findViewById(com.garmefen.play.R.id.subject_input_layout)

        title!!.text = StringsManager.getInstance().getString(R.string.an_callin_dialog_title)

        // The setup calls depend on the fields found above. setupZoomInAnimation may run before
        // setupRipple because its listener reads ripple only when the animation ends, which
        // happens after onJoined.
        setupCloseButton(view)
        setupInputFields()
        setupConnectButton()
        setupSpeaker(view)
        setupZoomInAnimation(view)
        setupRipple(view)
        animateIconBg()


    }

    private fun checkAudioPermissions(context: Context) {
        if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The context is cast to Activity to make the request, and the answer is picked up
            // from UserPermissionsBus below.
            ActivityCompat.requestPermissions(context as Activity,
                    arrayOf(Manifest.permission.RECORD_AUDIO), ZenoBroadcastDialogFragment.REQUEST_AUDIO)

            // Close the dialog if the user denies the audio permission
            permissionSubscription = UserPermissionsBus.getInstance().observe().subscribe({ permission ->
                Log.d(ZenoBroadcastDialogFragment.TAG, "permissionSubscription $permission")
                // An empty grantResults array leaves isGranted true, so the dialog stays open.
                // Results of [GRANTED, DENIED] make it false, and for request code 1002 the dialog
                // is dismissed.
                var isGranted = true
                for (grantResult in permission.grantResults) {
                    isGranted = isGranted && grantResult == PackageManager.PERMISSION_GRANTED
                }
                // Events carrying other request codes are ignored even when they report a denial.
                if (permission.requestCode == ZenoBroadcastDialogFragment.REQUEST_AUDIO && !isGranted) {
                    dismiss()
                }
            }, { e -> e.printStackTrace() })


        }

    }

    private fun setupCloseButton(view: View) {
        view.findViewById<View>(com.garmefen.play.R.id.close).setOnClickListener { dismiss() }
    }

    private fun setupInputFields() {
        name!!.hint = StringsManager.getInstance().getString(R.string.an_callin_dialog_name_placeholder)
        subject!!.hint = StringsManager.getInstance().getString(R.string.an_callin_dialog_subject_placeholder)

        // The watchers fire only on edits, so an untouched empty field shows no error until
        // connect marks it.
        name!!.addTextChangedListener(getTextWatcher(nameInputLayout, StringsManager.getInstance().getString(R.string.an_please_enter_name)))
        subject!!.addTextChangedListener(getTextWatcher(subjectInputLayout, StringsManager.getInstance().getString(R.string.an_please_enter_subject)))

        // Pressing the Done key on the subject field acts like the connect button. Returning true
        // consumes the action, and any other action returns false so default handling goes on.
        subject!!.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(subject!!)
                connect()
                return@OnEditorActionListener true
            }
            false
        })
    }

    private fun hideKeyboard(view: View) {
        val inputManager = view.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun getTextWatcher(inputLayout: TextInputLayout?, errorText: String): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            /**
             * Typing "A" clears the error, and deleting it back to empty shows errorText again.
             */
            override fun afterTextChanged(editable: Editable) {
                if (editable.isEmpty()) {
                    inputLayout!!.error = errorText
                } else {
                    inputLayout!!.error = null
                }
            }
        }
    }

    private fun setupConnectButton() {
        connectButton!!.text = StringsManager.getInstance().getString(R.string.an_callin_dialog_button_title)
        connectButton!!.setOnClickListener {
            // Before a request is sent, a tap validates and connects. After that, the same button
            // ends the call through dismiss and onDismiss.
            if (!isConnectionRequestSent) {
                connect()
            } else {
                dismiss()
            }
        }
    }

    private fun connect() {
        // Both fields are checked separately so each empty one gets its own error. For example,
        // name "Ann" with an empty subject marks only the subject, returns early and leaves
        // isConnectionRequestSent false.
        if (TextUtils.isEmpty(name!!.text.toString()) || TextUtils.isEmpty(subject!!.text.toString())) {
            if (TextUtils.isEmpty(name!!.text.toString())) {
                nameInputLayout!!.error = StringsManager.getInstance().getString(R.string.an_please_enter_name)
            }
            if (TextUtils.isEmpty(subject!!.text.toString())) {
                subjectInputLayout!!.error = StringsManager.getInstance().getString(R.string.an_please_enter_subject)
            }
            return
        }
        // The flag is set before the request goes out, so a second tap ends the call instead of
        // sending another request.
        isConnectionRequestSent = true
        inputLayout!!.visibility = View.GONE
        connectButton!!.setBackgroundColor(resources.getColor(R.color.zeno_broadcast_disconnect_color))
        connectButton!!.text = StringsManager.getInstance().getString(R.string.an_callin_end_call)

        title!!.text = StringsManager.getInstance().getString(R.string.an_callin_waiting_title)
        description!!.visibility = View.VISIBLE
        description!!.text = StringsManager.getInstance().getString(R.string.an_callin_waiting_text)
        // This fragment is passed in, the same object whose onJoined and onCallEnded appear below.
        ZenoBroadcastManager.getInstance()!!.requestAccess(this,
                name!!.text.toString(), subject!!.text.toString())
    }

    private fun setupSpeaker(view: View) {
        val speaker = view.findViewById<CheckBox>(com.garmefen.play.R.id.speaker)
        val speakerTitle = view.findViewById<TextView>(com.garmefen.play.R.id.speaker_title)
        speakerTitle.text = StringsManager.getInstance().getString(R.string.an_speaker_off)
        speaker.setOnCheckedChangeListener { compoundButton, isChecked ->
            val audioManager = view.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Communication mode is set on every toggle, before speakerphone is switched, so audio
            // routes as it does in a voice call; onDismiss sets the normal mode back.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            // The speakerphone switches only when its state differs from the checkbox. If it
            // already matches, neither branch runs and the label is left as it was.
            if (!audioManager.isSpeakerphoneOn && isChecked) {
                audioManager.isSpeakerphoneOn = true
                speakerTitle.text = StringsManager.getInstance().getString(R.string.an_speaker_on)
            } else if (audioManager.isSpeakerphoneOn && !isChecked) {
                audioManager.isSpeakerphoneOn = false
                speakerTitle.text = StringsManager.getInstance().getString(R.string.an_speaker_off)
            }
        }
    }

    private fun setupZoomInAnimation(view: View) {
        zoomInAnimation = AnimationUtils.loadAnimation(view.context, R.anim.zoom_in_animation)
        zoomInAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // The ripple, hidden by setupRipple, appears only after the zoom-in on bg finishes,
            // fading from alpha 0 to 1 over 1000 ms.
            override fun onAnimationEnd(animation: Animation) {
                ripple!!.visibility = View.VISIBLE
                val fadeInAnimation = AlphaAnimation(0f, 1f)
                fadeInAnimation.duration = 1000
                ripple!!.startAnimation(fadeInAnimation)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    private fun setupRipple(view: View) {
        ripple = view.findViewById(com.garmefen.play.R.id.ripple)
        ripple!!.setRippleShape(
                com.rodolfonavalon.shaperipplelibrary.model.Image(com.garmefen.play.R.drawable.zb_header_bg))
        // Kept invisible while waiting, so the ripple shows only after a join.
        ripple!!.visibility = View.INVISIBLE
    }

    private fun animateIconBg() {
        val drawable = resources.getDrawable(com.garmefen.play.R.drawable.zb_header_bg)
        // The drawable's intrinsic width sets both dimensions, so bg stays square.
        val bgSize = drawable.intrinsicWidth.toFloat()
        // Scale runs 1 to 1.3 over 1500 ms and then reverses, forever. With a 100 px drawable, bg
        // swings between 100 and 130 px until the animation is cancelled in onJoined or onDismiss.
        bounceValueAnimator = ValueAnimator.ofFloat(1f, 1.3f)
        bounceValueAnimator!!.duration = 1500
        bounceValueAnimator!!.repeatMode = ValueAnimator.REVERSE
        bounceValueAnimator!!.repeatCount = ValueAnimator.INFINITE
        bounceValueAnimator!!.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            bg!!.layoutParams.width = (bgSize * value).toInt()
            bg!!.layoutParams.height = (bgSize * value).toInt()
            // Changing layoutParams fields alone does not resize the view; requestLayout applies
            // the new size.
            bg!!.requestLayout()
        }
        bounceValueAnimator!!.start()
    }

    override fun onJoined() {
        // runOnUiThread runs the block at once on the UI thread, or posts it there from any other
        // thread, before any views are changed.
        activity!!.runOnUiThread {
            PlayerManager.getInstance().pause()
            // The bounce is stopped first so it does not keep resizing bg while the zoom-in plays
            // on it.
            bounceValueAnimator!!.cancel()
            bg!!.startAnimation(zoomInAnimation)
            connectedLayout!!.visibility = View.VISIBLE
            // Setting the base to the current elapsed time makes the chronometer start at 00:00
            // when the join happens.
            chronometer!!.base = SystemClock.elapsedRealtime()
            chronometer!!.start()
            title!!.visibility = View.GONE
            description!!.visibility = View.GONE
        }
    }

    override fun onCallEnded() {
        // Dismissing leads to onDismiss, which leaves the call and restores audio.
        activity!!.runOnUiThread { dismiss() }
    }

    /**
     * Every way out of the dialog ends here: the close button, a denied permission, the end-call
     * button and onCallEnded. The bounce stops, speakerphone is turned off, the audio mode is set
     * back to normal and the call is left each time, even when no request was ever sent.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Cleared so that a recreated dialog starts in the pre-request state.
        isConnectionRequestSent = false
        // Disposing stops a late permission result from calling dismiss on a dialog that is
        // already gone.
        permissionSubscription?.dispose()
        bounceValueAnimator?.cancel()
        val audioManager = (dialog as Dialog).context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_NORMAL
        ZenoBroadcastManager.getInstance()!!.leaveCall()
    }
}
