/*
 * Dialog whose title shows the user id from ProfileManager and whose message lists the network and
 * SIM operator codes and names read from TelephonyManager. One button copies the user id to the
 * clipboard and the other simply closes the dialog.
 */
package com.garmefen.play.ui.main.profile

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager

class VersionDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        val applicationUuid = ProfileManager.instance.userId
        // The operator values are read once, when the dialog is created, and are not refreshed
        // while it stays open.
        val manager = activity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        builder.setTitle("App uid: ${applicationUuid}")
        builder.setMessage(
            "Network Operator: ${manager.networkOperator}" +
                    "\nNetwork Operator Name: ${manager.networkOperatorName}" +
                    "\nSim Operator: ${manager.simOperator}" +
                    "\nSim Operator Name: ${manager.simOperatorName}"
        )
        // Puts the user id on the clipboard as a plain-text clip labelled "ApplicationUuid".
        // AlertDialog then dismisses itself after the click.
        builder.setPositiveButton(StringsManager.instance.getString(R.string.an_copy_to_clipboard)) { _, _ ->
            val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("ApplicationUuid", applicationUuid)
            if (clip != null) {
                clipboard.setPrimaryClip(clip)
            }
        }
        // With a null listener, this button only closes the dialog.
        builder.setNegativeButton(StringsManager.instance.getString(R.string.an_ok), null)
        return builder.create()
    }
}
