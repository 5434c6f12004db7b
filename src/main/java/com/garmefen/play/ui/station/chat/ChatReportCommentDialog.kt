/*
 * Shows a report dialog of localized reasons and passes the fixed server key of the chosen reason
 * to the listener; Cancel only closes it. Labels and keys are matched by index. Picking the second
 * label sends "inappropriate", so getReasons and serverReasons must keep the same order and
 * length. If no listener was set, a choice does nothing.
 */
package com.garmefen.play.ui.station.chat

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager

class ChatReportCommentDialog : androidx.fragment.app.DialogFragment() {
    private var listener: ChatCommentListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! requires the fragment to be attached to an activity when the dialog is built.
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity!!)

        builder.setTitle(StringsManager.getInstance().getString(R.string.an_report_content))
            .setItems(
                getReasons(),
                DialogInterface.OnClickListener { dialog, which ->
                    listener?.onSelected(serverReasons()[which])
                }).setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel),
                DialogInterface.OnClickListener { _, _ -> }
            )
        return builder.create()
    }

    fun setListener(listener: ChatCommentListener?) {
        this.listener = listener
    }

    private fun getReasons(): Array<String> {
        return listOf(
            StringsManager.getInstance().getString(R.string.an_spam),
            StringsManager.getInstance().getString(R.string.an_inappropriate),
        ).toTypedArray()
    }

    /**
     * Indexed by the `which` position of the tapped label, so each entry must line up with its
     * label in getReasons.
     */
    private fun serverReasons(): List<String> {
        return listOf(
            "spam",
            "inappropriate",
        )
    }

    abstract class ChatCommentListener {
        abstract fun onSelected(reason: String)
    }
}
