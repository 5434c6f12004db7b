/*
 * Shows a warning before a stream download. Download starts the download through DownloadManager
 * when stream is set, closes the dialog and saves a shared-preferences flag. Cancel only closes
 * it. Both buttons take their text from StringsManager and get a tinted background.
 */
package unnamed

import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources

class NetworkDownloadDialog : DialogFragment() {

  /**
   * Assign before the user taps Download; if it is null, no download starts but the flag is still
   * saved.
   */
  var stream: Stream? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val contextThemeWrapper = ContextThemeWrapper(context, R.style.TitleMedium_Regular)
    val builder = AlertDialog.Builder(contextThemeWrapper)
    val inflater = activity!!.layoutInflater
    val dialogView = inflater.inflate(R.layout.an_network_download_warning, null)
    builder.setView(dialogView).create()

    val download = dialogView.findViewById<TextView>(R.id.download)
    // SRC_IN keeps the background's shape and replaces its colour with colorA.
    download.background.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_IN)
    download.text = StringsManager.getInstance().getString(R.string.an_download)
    download.setOnClickListener {
      stream?.let {
        DownloadManager.getInstance().startDownload(stream!!)
      }

      dismiss()
      // Stored even when stream is null, under the key "networkDownloadWarningShown".
      Common.getInstance().sharedPreferences.edit().putBoolean("networkDownloadWarningShown", true).apply()
    }

    val cancel = dialogView.findViewById<TextView>(R.id.cancel)
    cancel.setOnClickListener {
      dismiss()
    }
    // Cancel is tinted with the unselected-tab colour to set it apart from Download.
    cancel.background.setColorFilter(resources.getColor(R.color.zn_light_tab_not_selected), PorterDuff.Mode.SRC_IN)
    cancel.text = StringsManager.getInstance().getString(R.string.an_cancel)
    val title = dialogView.findViewById<TextView>(R.id.title)
    title.text = StringsManager.getInstance().getString(R.string.an_download_disclaimer)

    return builder.create()
  }
}
