/*
 * Decides when to ask the user to rate the app and shows that prompt, keeping its counters in a
 * private SharedPreferences file. init loads the thresholds from integer resources and the stored
 * counters, counts one more launch and records the install time on first run.
 * showRateDialogIfNeeded calls init if needed and then checks the thresholds. The dialog's buttons
 * feed back into the same state: rating, or more "later" clicks than allowed, sets the never-show
 * flag, while each "later" resets the launch count and stores the time of the click.
 */
package com.garmefen.play.ui.rating

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

object AppRater {
    private val TAG = AppRater::class.java.simpleName

    /**
     * Every key below is stored in this one preferences file.
     */
    private val PREF_NAME = "RateThisApp"

    private val KEY_INSTALL_DATE = "apprater_install_date"
    private val KEY_LAUNCH_TIMES = "apprater_launch_times"
    private val KEY_ASK_LATER_DATE = "apprater_ask_later"
    private val KEY_ASK_LATER_TIMES = "apprater_ask_times"
    private val KEY_DONT_SHOW_ANYMORE = "apprater_dont_show_anymore"

    /**
     * the criteria to launch times
     */
    private var criteriaLaunchTimes = 3
    /**
     * the criteria of days since install
     */
    private var criteriaInstallDays = 3
    /**
     * the criteria of days after clicking "later"
     */
    private var criteriaAskLaterDays = 3

    /**
     * the criteria of how many times "later" may be clicked
     */
    private var criteriaAskLaterCounts = 2

    /**
     * the time of install
     */
    private var installedMillis: Long = 0
    /**
     * the times application has launched
     */
    private var launchTimes = 0
    /**
     * the time of click "later"
     */
    private var askLaterClickedMillis: Long = 0

    /**
     * How many times "later" or cancel was chosen; once it exceeds criteriaAskLaterCounts, the
     * never-show flag is set.
     */
    private var askLaterAskedTimes = 0
    /**
     * should the dialog no longer be shown?
     */
    private var dontShowAnymore: Boolean = false

    /**
     * Weakly held dialog that is currently showing, used to block a second dialog without keeping
     * a dismissed one alive.
     */
    private var sDialogRef: WeakReference<AlertDialog>? = null

    /**
     * Every call counts one launch and stores it, so calling it twice in one process counts two
     * launches.
     */
    fun init(context: Context) {
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        criteriaLaunchTimes = context.resources.getInteger(R.integer.cfg_apprater_launch_times)
        criteriaInstallDays = context.resources.getInteger(R.integer.cfg_apprater_install_days)
        criteriaAskLaterDays = context.resources.getInteger(R.integer.cfg_apprater_ask_later_days)
        criteriaAskLaterCounts = context.resources.getInteger(R.integer.cfg_apprater_ask_later_counts)

        // A stored value of 0 means no install time has been saved yet.
        installedMillis = sharedPref.getLong(KEY_INSTALL_DATE, 0)
        launchTimes = sharedPref.getInt(KEY_LAUNCH_TIMES, 0)
        launchTimes++
        askLaterClickedMillis = sharedPref.getLong(KEY_ASK_LATER_DATE, 0)
        dontShowAnymore = sharedPref.getBoolean(KEY_DONT_SHOW_ANYMORE, false)
        askLaterAskedTimes = sharedPref.getInt(KEY_ASK_LATER_TIMES, 0)

        // On first run the package's firstInstallTime is stored, or the current time if that
        // lookup fails, so later runs measure days from the same point.
        if (installedMillis == 0L) {
            installedMillis = getInstallDate(context)
            editor.putLong(KEY_INSTALL_DATE, installedMillis)
        }
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes)
        // apply writes in the background, but the fields are already updated, so checks in this
        // process see the new values at once.
        editor.apply()
        Log.d(TAG, "AppRater init: installedMillis: $installedMillis, launchTimes: $launchTimes, dontShowAnymore: $dontShowAnymore")
    }

    fun showRateDialogIfNeeded(context: Activity): Boolean {
        // launchTimes is 0 before init has run in this process, and also after a "later" click
        // resets it; in that case init runs again and counts one more launch.
        if (launchTimes == 0) {
            init(context)
        }
        return if (shouldShowRateDialog()) {
            showRateDialog(context)
            true
        } else {
            false
        }
    }

    /**
     * Every condition must hold. With 3 launches and 3 days, a third launch 4 days after install
     * shows the dialog. After a "later" click, launches restart from 0, so three more are needed,
     * and more than 3 days must also pass since the click.
     */
    private fun shouldShowRateDialog(): Boolean {
        return !dontShowAnymore
                && launchTimes >= criteriaLaunchTimes
                && System.currentTimeMillis() - installedMillis > TimeUnit.DAYS.toMillis(criteriaInstallDays.toLong())
                && if (askLaterClickedMillis == 0L)
            true
        else
            System.currentTimeMillis() - askLaterClickedMillis > TimeUnit.DAYS.toMillis(criteriaAskLaterDays.toLong())
    }

    private fun showRateDialog(context: Activity) {
        // If a dialog is still showing, nothing more is shown.
        if (sDialogRef?.get() != null) return

        val builder = AlertDialog.Builder(context)
        val inflater = context.layoutInflater

        val contentView = inflater.inflate(R.layout.apprater_dialog, null)
        val titleTextView = contentView.findViewById<TextView>(R.id.title_textView)
        titleTextView.text = StringsManager.instance.getString(R.string.an_store_feedback_title)

        val textView = contentView.findViewById<TextView>(R.id.description_textView)
        textView.text = StringsManager.instance.getString(R.string.an_store_feedback_desc)

        builder.setView(contentView)
        builder.setCancelable(true)
        builder.setPositiveButton(
            StringsManager.instance.getString(R.string.an_store_feedback_go))
        { _, _ -> onRateUsClicked(context) }
        builder.setNegativeButton(
            StringsManager.instance.getString(R.string.an_store_feedback_exit))
        { _, _ -> onShowLaterClicked(context) }
        // Cancelling with back or an outside tap counts the same as choosing "later".
        builder.setOnCancelListener { onShowLaterClicked(context) }
        // Each dismissal, from either button or from cancel, clears the reference so a later call
        // can show the dialog again.
        builder.setOnDismissListener { sDialogRef!!.clear() }

        val dialog = builder.show()
        sDialogRef = WeakReference(dialog)
    }

    private fun getInstallDate(context: Context): Long{
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.firstInstallTime
        } catch (e: Throwable) {
            System.currentTimeMillis()
        }
    }

    /**
     * The counter is raised before it is stored. With criteriaAskLaterCounts 2, the third "later"
     * gives 3 > 2 and sets the never-show flag.
     */
    internal fun onShowLaterClicked(context: Context) {
        val editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
        launchTimes = 0
        editor.putInt(KEY_ASK_LATER_TIMES, ++askLaterAskedTimes)
        editor.putLong(KEY_ASK_LATER_DATE, System.currentTimeMillis())
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes)
        editor.apply()
        if(askLaterAskedTimes > criteriaAskLaterCounts)
            this.setDontShowAnymore(context, true)
    }

    /**
     * The flag is set before the store is opened, so the prompt stays off whatever happens in the
     * store.
     */
    internal fun onRateUsClicked(context: Context) {
        this.setDontShowAnymore(context, true)
        val appPackage = context.packageName
        goToPlayStore(context, appPackage)
    }

    private fun setDontShowAnymore(context: Context, isDontShowAnymore: Boolean) {
        dontShowAnymore = isDontShowAnymore
        val editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
        editor.putBoolean(KEY_DONT_SHOW_ANYMORE, dontShowAnymore)
        editor.apply()
    }

    /**
     * to show page in PlayStore
     * @param context Context
     * @param appPackage package name
     */
    private fun goToPlayStore(context: Context, appPackage: String) {
        // The market scheme opens the store app; if no activity handles it, the store's web
        // details page for the same package is opened.
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage"))
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackage"))
            )
        }

    }
}
