/*
 * Formats dates and durations for display. It can give the current time as a UTC "yyyy-MM-dd
 * HH:mm:ss" string, a date as the localized word for today or yesterday or else as day plus short
 * month name, and a second count as clock text. Today and yesterday are judged by the device's
 * local calendar days. One shared formatter instance serves both utcTime and utcDate.
 */
package com.garmefen.play.ui

import android.text.format.DateUtils
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    /**
     * Short month names indexed by Calendar.MONTH, so index 0 is January and 11 is December; the
     * order must follow the calendar.
     */
    private val MONTH_CODES = listOf(
        R.string.an_january_short,
        R.string.an_february_short,
        R.string.an_march_short,
        R.string.an_april_short,
        R.string.an_may_short,
        R.string.an_june_short,
        R.string.an_july_short,
        R.string.an_august_short,
        R.string.an_september_short,
        R.string.an_october_short,
        R.string.an_november_short,
        R.string.an_december_short
    )

    private var dateFormatUTC: SimpleDateFormat? = SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss",
        Locale.ENGLISH
    )
    private var hourFormat: SimpleDateFormat?

    init {
        // Without this zone the formatter would print device-local time instead of UTC.
        dateFormatUTC!!.timeZone = TimeZone.getTimeZone("UTC")
        hourFormat = SimpleDateFormat("h a", Locale.ENGLISH)
    }

    val utcTime: String
        get() {
            return dateFormatUTC!!.format(Date())
        }

    /**
     * Formats the current time to text and parses it back, so the result loses its milliseconds;
     * it is null if parsing fails.
     */
    val utcDate: Date?
        get() {
            var res: Date? = null
            try {
                res = dateFormatUTC!!.parse(utcTime)
            } catch (ec: ParseException) {
                ec.printStackTrace()
            }

            return res
        }

    fun getLocalizedShortDate(date: Date?): String {
        // Empty unless the date is today or yesterday, in which case that word is returned as is.
        var dateFormat = getLocalizedRecentDate(date)
        if (dateFormat.isNullOrEmpty() && date != null) {
            val calendar = Calendar.getInstance()
            calendar.time = date
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val month = calendar.get(Calendar.MONTH)
            // For 5 March this gives "5 " followed by the short March string; a null date skips
            // this and returns the empty string.
            dateFormat = "$day ${StringsManager.getInstance().getString(MONTH_CODES[month])}"
        }
        return dateFormat
    }

    fun getLocalizedRecentDate(date: Date?): String {
        var result = ""
        if (date != null) {
            if (isToday(date)) {
                result = StringsManager.getInstance().getString(R.string.an_today)

            } else if (isYesterday(date)) {
                result = StringsManager.getInstance().getString(R.string.an_yesterday)
            }
        }
        return result
    }

    /**
     * Hours appear only from one hour up: 3725 gives "01:02:05", while 125 gives "02:05", with
     * minutes taken straight from pTime / 60.
     */
    fun secondsToString(pTime: Long): String {
        val hours = pTime / 3600
        val minutes = pTime % 3600 / 60
        val seconds = pTime % 60
        return if (pTime >= 3600) String.format(
            "%02d:%02d:%02d",
            hours, minutes,
            seconds
        ) else String.format("%02d:%02d", pTime / 60, seconds)
    }

    private fun isToday(date: Date): Boolean {
        return DateUtils.isToday(date.time)
    }

    private fun isYesterday(date: Date): Boolean {
        // Yesterday means exactly one local calendar day back, not merely within the last 24
        // hours.
        return dateDiff(date) == 1
    }

    fun isRecent(date: Date?): Boolean {
        return date != null && (isToday(date) || isYesterday(date))
    }

    private fun dateDiff(pDate: Date): Int {
        val past = Calendar.getInstance()
        past.time = pDate
        val today = Calendar.getInstance()
        // Whole local days since the epoch, so the count runs across years: 31 Dec seen on 1 Jan
        // gives 1, and a date one year and one day back gives 366 or 367.
        return (localDay(today) - localDay(past)).toInt()
    }

    /**
     * Adds the zone and DST offsets to the UTC millis before dividing, so the quotient counts
     * local days. For example, 00:30 on the 2nd in a zone one hour ahead of UTC is 23:30 UTC on
     * the 1st, and the shift moves it back onto the 2nd.
     */
    private fun localDay(calendar: Calendar): Long {
        return (calendar.timeInMillis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS
    }


}
