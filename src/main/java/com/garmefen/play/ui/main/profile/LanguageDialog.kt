/*
 * Shows a single-choice dialog of the languages stored in Realm and switches the app language when
 * one is picked. onCreateDialog copies each language's name and id into two arrays that share
 * indexes. It checks the entry whose name equals the current language name. Picking an item
 * dismisses the dialog, records the change for statistics and asks ApplicationsManager to change
 * the language. It then waits for the first value of the init subject: true posts a
 * RestartActivity event, while false or an error is only logged. Cancel has no listener and just
 * closes the dialog.
 */
package com.garmefen.play.ui.main.profile

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.bus.RestartActivity
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.ZNLanguage
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.statistics.StatisticsManager

class LanguageDialog : DialogFragment() {

    val TAG = LanguageDialog::class.simpleName

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.TitleMedium_Regular)
        val builder = AlertDialog.Builder(contextThemeWrapper)

        val realm = RealmManager.getInstance().newRealmInstance()
        val languagesRealmResults = realm?.where(ZNLanguage::class.java)?.findAll()!!
        val size = languagesRealmResults.size
        val languages = arrayOfNulls<CharSequence>(size)
        val ids = arrayOfNulls<String>(languagesRealmResults.size)
        val selectedLanguage = ApplicationsManager.INSTANCE.languageName
        // Stays -1 when no stored name matches the current language, and -1 leaves no item
        // checked.
        var selectedIndex = -1
        for (i in 0 until size) {
            languages[i] = languagesRealmResults[i]!!.name
            ids[i] = languagesRealmResults[i]!!.id
            if (languagesRealmResults[i]?.name == selectedLanguage) {
                selectedIndex = i
            }
        }

        builder.setTitle(StringsManager.getInstance().getString(R.string.an_language))
            .setSingleChoiceItems(languages, selectedIndex, DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                // which is the index of the tapped row, so tapping the third row uses ids[2], the
                // id stored beside that row's name.
                StatisticsManager.getInstance().trackChangeLanguage(ids[which]!!)
                ApplicationsManager.INSTANCE.changeLanguage(ids[which]!!)
                // Restart once the app has re-initialised with the new language
                ApplicationsManager.INSTANCE.initSubject.take(1).subscribe(
                    { success ->
                        Log.d(TAG, "language changed ${success}")
                        if (success) {
                            UIEventBus.getInstance().post(RestartActivity())
                        }
                    },
                    { error ->
                        Log.d(TAG, "app init failed", error)
                    }
                )
            })
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)

        return builder.create()
    }
}
