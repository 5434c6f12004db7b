/*
 * Sleep-timer control with two states: idle shows only an icon, and active shows a label plus the
 * chosen number of minutes. showDialog lists fixed durations; picking one starts the timer on
 * PlayerManager and switches the view to active. When the view already looks active, the dialog
 * adds a button that cancels the timer. Colors come from UIResources through Themable, and texts
 * come from StringsManager.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.ui.UIResources
import org.jetbrains.anko.alert

class SleepTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), Themable
{
    init {
        LayoutInflater.from(context).inflate(R.layout.sleep_timer, this, true)
        // Both calls look up the inflated children, so they must come after inflate. The view
        // starts idle.
        setActive(false)
        applyTheme()

        val label = findViewById<TextView>(R.id.sleepTimerLabel)
        label.text = StringsManager.getInstance().getString(R.string.an_sleep_label).toUpperCase()
        val value = findViewById<TextView>(R.id.sleepTimerValue)
        // Stays empty until a duration is picked in the dialog.
        value.text = ""
    }

    fun showDialog() {
        val wrapper = ContextThemeWrapper(context, R.style.TitleMedium_Regular)
        // The dialog is shown only when the view's context is an AppCompatActivity itself; with
        // any other context the call does nothing.
        if (context is AppCompatActivity) {
            wrapper.alert {

                title = StringsManager.getInstance().getString(R.string.an_sleep_timer).toUpperCase()

                val label = findViewById<TextView>(R.id.sleepTimerLabel)
                // Label visibility serves as the active flag, since only setActive(true) shows it.
                // isShown also needs every ancestor to be visible.
                if (label.isShown) {
                    positiveButton(StringsManager.getInstance().getString(R.string.an_stop_timer)) {
                        PlayerManager.getInstance().cancelSleepTimer()
                        setActive(false)
                    }
                }

                // Minutes. Labels and the click handler share this array, so index `which` maps a
                // label back to its value, e.g. which = 2 gives 30.
                val items= arrayOf(15L,20L,30L,45L,60L,90L,120L)

                val itemLabels = ArrayList<String>()
                val text = StringsManager.getInstance().getString(R.string.an_minutes)
                for (x in items) {
                    itemLabels.add(x.toString() + " " + text)
                }

                // Empty handler: the button only dismisses the dialog.
                negativeButton(StringsManager.getInstance().getString(R.string.an_cancel)) {

                }

                items(itemLabels) { dialog, which ->
                    setActive(true)
                    // Shows only the number, e.g. "45", without the minutes text.
                    setValue(items[which].toString())
                    PlayerManager.getInstance().startSleepTimer(items[which])
                }

            }.show()
        }
    }

    // Themable
    override fun applyTheme() {
        // All three children get colorT. Calling this again re-reads UIResources after a theme
        // change.
        val image = findViewById<ImageView>(R.id.sleepTimerImage)
        image.setColorFilter(UIResources.getInstance().colorT)

        val title = findViewById<TextView>(R.id.sleepTimerLabel)
        title.setTextColor(UIResources.getInstance().colorT)

        val subtitle = findViewById<TextView>(R.id.sleepTimerValue)
        subtitle.setTextColor(UIResources.getInstance().colorT)
    }

    // The icon and the label/value pair are exclusive: exactly one group is visible.
    fun setActive(isActive: Boolean) {
        if (isActive) {
            (findViewById<ImageView>(R.id.sleepTimerImage)).visibility = View.GONE
            (findViewById<TextView>(R.id.sleepTimerLabel)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.sleepTimerValue)).visibility = View.VISIBLE
        } else {
            (findViewById<ImageView>(R.id.sleepTimerImage)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.sleepTimerLabel)).visibility = View.GONE
            (findViewById<TextView>(R.id.sleepTimerValue)).visibility = View.GONE
        }
    }

    fun setValue(value: String) {
        findViewById<TextView>(R.id.sleepTimerValue).text = value
    }
}
