/*
 * Shows an alarm editor that copies an AlarmState into working fields, lets the user toggle the
 * alarm, pick a time and choose repeat weekdays, and returns the edited state through a listener.
 * onCreateDialog seeds enabled, alarmDate, calendarDays and repeatDays from alarmState before the
 * handle methods run, because they read those fields with !!. The repeat picker edits a copy of
 * repeatDays and writes back only on its own Save. The outer Save then copies the working fields
 * into alarmState and passes it to the listener.
 */
package unnamed

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import com.kyleduo.switchbutton.SwitchButton
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.services.alarm.AlarmState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AlarmDialog : DialogFragment() {

  /**
   * Working copy of the switch state; it reaches alarmState only when Save is pressed.
   */
  private var enabled: Boolean = false
  /**
   * Must be set before the dialog is created; on Save its fields are overwritten in place and the
   * same object goes to the listener.
   */
  var alarmState = AlarmState()
  /**
   * A clone of alarmState.alarmDate that the time picker edits.
   */
  var alarmDate: Calendar? = null
  /**
   * Calendar weekday constants for the checked days, e.g. repeatDays true at index 0 and 4 gives
   * [MONDAY, FRIDAY] via CALENDAR_DAYS.
   */
  var calendarDays: MutableList<Int>? = null
  /**
   * Seven flags, Monday first, indexed in parallel with CALENDAR_DAYS and the picker labels.
   */
  var repeatDays: BooleanArray? = null
  /**
   * When null, Save changes nothing in alarmState.
   */
  var listener: AlarmDialogListener? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val contextThemeWrapper = ContextThemeWrapper(context, R.style.TitleMedium_Regular)
    val builder = AlertDialog.Builder(contextThemeWrapper)
    val inflater = activity!!.layoutInflater
    val dialogView = inflater.inflate(R.layout.an_alarm_settings, null)
    builder.setTitle(StringsManager.getInstance().getString(R.string.an_alarm_title).toUpperCase())
            .setView(dialogView)
            .setPositiveButton(StringsManager.getInstance().getString(R.string.an_save)) { dialog, id ->
              listener?.let {
                // Working values are written into the shared alarmState only here, so Cancel
                // leaves it as it was.
                alarmState.isEnabled = enabled
                alarmState.repeatCalendarDays = calendarDays!!
                alarmState.repeatDays = repeatDays!!
                alarmState.alarmDate = alarmDate
                listener!!.onSaveAlarm(alarmState)
              }
            }
            .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel)) { dialog, id ->

            }
            .create()

    // initialize the dialog with initial state
    enabled = alarmState.isEnabled
    // Cloned so time edits do not touch alarmState's Calendar before Save.
    alarmDate = alarmState.alarmDate.clone() as Calendar
    // A new list, so clearing and refilling it in buildCalendarDays leaves alarmState's list alone
    // until Save.
    calendarDays = ArrayList(alarmState.repeatCalendarDays)
    repeatDays = alarmState.repeatDays

    // These run after the seeding above, since they dereference the working fields.
    handleCheckAlarm(dialogView)
    handleRepeatAlarm(dialogView)
    handleAlarmTime(dialogView)

    return builder.create()
  }

  private fun handleCheckAlarm(dialogView: View) {
    // Set before the listener is attached, so the initial value is not reported back as a change.
    dialogView.findViewById<SwitchButton>(R.id.alarmSwitchBtn).setChecked(enabled)
    dialogView.findViewById<SwitchButton>(R.id.alarmSwitchBtn).setOnCheckedChangeListener { view, isChecked ->
      enabled = isChecked
    }
    dialogView.findViewById<TextView>(R.id.alarmText).text = StringsManager.getInstance().getString(R.string.an_enable_alarm)
  }

  private fun handleAlarmTime(dialogView: View) {
    dialogView.findViewById<TextView>(R.id.alarmText).text = StringsManager.getInstance().getString(R.string.an_enable_alarm)
    dialogView.findViewById<TextView>(R.id.alarmTimeValue).text = displayAlarmDate(alarmDate)
    dialogView.findViewById<TextView>(R.id.alarmTimeText).text = StringsManager.getInstance().getString(R.string.an_alarm_time)
    dialogView.findViewById<RelativeLayout>(R.id.alarmTime).setOnClickListener {
       // Opens at the current hour and minute in 12-hour mode (false means no 24-hour view); the
       // day fields stay unchanged.
       TimePickerDialog(context, TimePickerDialog.OnTimeSetListener {view, hour, minute ->
         alarmDate!!.set(Calendar.HOUR_OF_DAY, hour)
         alarmDate!!.set(Calendar.MINUTE, minute)
         // Seconds are zeroed so the saved time carries none left over from the original calendar.
         alarmDate!!.set(Calendar.SECOND, 0)
         dialogView.findViewById<TextView>(R.id.alarmTimeValue).text = displayAlarmDate(alarmDate)
       }, alarmDate!!.get(Calendar.HOUR_OF_DAY), alarmDate!!.get(Calendar.MINUTE), false).show()
    }
  }

  private fun handleRepeatAlarm(dialogView: View) {
    dialogView.findViewById<TextView>(R.id.repeatAlarmText).text = StringsManager.getInstance().getString(R.string.zn_repeat_alarm)
    dialogView.findViewById<TextView>(R.id.repeatAlarmValue).text = StringsManager.getInstance().getString(R.string.an_never)
    dialogView.findViewById<RelativeLayout>(R.id.repeatAlarm).setOnClickListener(object: View.OnClickListener {
      override fun onClick(v: View?) {

        // The picker toggles this copy, so repeatDays stays unchanged until the inner Save.
        var currentRepeaterDays: BooleanArray = repeatDays!!.copyOf()

        AlertDialog.Builder(activity!!)
                .setTitle(StringsManager.getInstance().getString(R.string.an_repeat).toUpperCase())
                .setMultiChoiceItems(repeaterDays(), currentRepeaterDays) { _, which, isChecked ->
                  if (isChecked) {
                    currentRepeaterDays[which] = true
                  } else if(currentRepeaterDays[which]) {
                    currentRepeaterDays[which] = false
                  }
                }
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_save)
                ) { _, _ ->
                   updateRepeatAlarm(currentRepeaterDays)
                }
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel)
                ) { _, _ ->
                  revertRepeatAlarm(currentRepeaterDays)
                }
                .create()
                .show()
      }

      // The order must match CALENDAR_DAYS index for index, Monday through Sunday.
      private fun repeaterDays(): Array<String> {
        return listOf(StringsManager.getInstance().getString(R.string.an_monday),
                StringsManager.getInstance().getString(R.string.an_tuesday),
                StringsManager.getInstance().getString(R.string.an_wednesday),
                StringsManager.getInstance().getString(R.string.an_thursday),
                StringsManager.getInstance().getString(R.string.an_friday),
                StringsManager.getInstance().getString(R.string.an_saturday),
                StringsManager.getInstance().getString(R.string.an_sunday)).toTypedArray()
      }

      // Stores a fresh copy, so later picker sessions do not alias the saved array.
      private fun updateRepeatAlarm(currentRepeaterDays: BooleanArray) {
        repeatDays = currentRepeaterDays.copyOf()
        buildCalendarDays(currentRepeaterDays)
      }

      // Rebuilds from the last saved repeatDays, discarding the picker's changes from the list and
      // label.
      private fun revertRepeatAlarm(currentRepeaterDays: BooleanArray) {
        buildCalendarDays(repeatDays!!.copyOf())
      }

      // For Monday and Friday checked, the label builds as ",Mon,Fri" and becomes "Mon,Fri" once
      // the first comma is dropped. Every day name needs at least three characters for the
      // substring.
      private fun buildCalendarDays(currentRepeaterDays: BooleanArray) {
        // calendarDays is this dialog's copy, cleared and refilled in place; Save hands it to
        // alarmState.
        calendarDays!!.clear()
        var label:String = ""
        currentRepeaterDays.forEachIndexed { index, it ->
          if (it) {
            calendarDays!!.add(CALENDAR_DAYS[index])
            label += ",${repeaterDays()[index].substring(0, 3)}"
          }
        }

        // An empty selection shows the "never" text instead of an empty label.
        label = if (calendarDays!!.size == 0) {
          StringsManager.getInstance().getString(R.string.an_never)
        } else {
          label
        }
        dialogView.findViewById<TextView>(R.id.repeatAlarmValue).text = label.replaceFirst(",".toRegex(), "")
      }
    })
  }

  fun displayAlarmDate(calendar: Calendar?): String {
    // Formats in 12-hour time with an AM/PM marker in the default locale, e.g. 19:05 shows as
    // 07:05 PM; the calendar must not be null.
    return SimpleDateFormat("hh:mm a").format(Date(calendar!!.timeInMillis))
  }

  /**
   * onSaveAlarm receives the same AlarmState instance that was set on the dialog, now updated.
   */
  interface AlarmDialogListener {
    fun onSaveAlarm(alarmState: AlarmState)
    fun onCancelAlarm()
  }

  companion object {
    /**
     * Maps a picker index to a Calendar weekday, e.g. index 6 gives Calendar.SUNDAY.
     */
    val CALENDAR_DAYS = intArrayOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)
  }
}
