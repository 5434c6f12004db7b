/*
 * Covers alarm setup from the player and the scheduling it leads to. The first test turns an alarm
 * on for Mondays while Harbour Jazz plays. It checks that editing and then cancelling leaves the
 * saved time and days unchanged, and that saving again while another station plays makes that
 * station the alarm's stream. The second test hands PlayerManager an AlarmState with two repeat
 * days directly and reads back one weekly alarm for each day. pickDays and openAlarm drive the
 * dialogs and wait for them to settle.
 */
package com.garmefen.play.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import com.garmefen.play.R;
import com.garmefen.play.AppRun;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.services.alarm.AlarmState;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void alarmSavedFromThePlayerPlaysItsLatestStreamAndACancelledEditKeepsIt() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = Playback.start();
            PlayerManager player = Playback.playStation(activity, "Harbour Jazz");
            player.setAlarmState(new AlarmState()); // as in a new process: the other test's alarm stays in PlayerManager
            // on, every Monday
            AlertDialog alarm = openAlarm(activity);
            alarm.findViewById(R.id.alarmSwitchBtn).performClick();
            // Index 0 is Monday in the day list, which matches the MONDAY asserted after the
            // cancelled edit.
            pickDays(alarm, 0);
            alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            assertTrue(AppRun.until(() -> shadowOf(alarmManager).getNextScheduledAlarm() != null));
            // The saved trigger time, kept to prove that the cancelled edit below changes nothing.
            long at = player.getAlarmState().getAlarmDate().getTimeInMillis();

            // a new time and another day, then Cancel: the saved alarm stays as it was
            alarm = openAlarm(activity);
            alarm.findViewById(R.id.alarmTime).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Two hours past the saved hour, wrapped by % 24, so a saved 23 gives 1; the new hour
            // therefore always differs from the saved one.
            time.updateTime((player.getAlarmState().getAlarmDate().get(Calendar.HOUR_OF_DAY) + 2) % 24, 30);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle(100);
            pickDays(alarm, 1);
            // Negative is Cancel; both the new time and the newly ticked Tuesday at index 1 must
            // be dropped.
            alarm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.idle(100);
            assertEquals(at, player.getAlarmState().getAlarmDate().getTimeInMillis());
            // Only Monday remains, since the day ticked during the cancelled edit was not kept.
            assertEquals(List.of(Calendar.MONDAY), player.getAlarmState().getRepeatCalendarDays());

            // saved again while Savanna FM plays: the alarm plays Savanna FM, whatever plays when it goes off
            player.onStreamSelected(Playback.stream("savanna-fm", "savanna-fm-live"));
            // Waits until the other station's live stream is the one playing before the alarm is
            // saved.
            AppRun.until(() -> player.isPlaying() && "savanna-fm-live".equals(player.getCurrentStream().getId()));
            // Saved without other changes, so the alarm takes the stream playing now.
            openAlarm(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle(100);
            player.onStreamSelected(Playback.stream("harbour-jazz", "harbour-jazz-live"));
            AppRun.until(() -> player.isPlaying() && "harbour-jazz-live".equals(player.getCurrentStream().getId()));
            // Fires the scheduled alarm's PendingIntent by hand while a different station plays,
            // and the alarm must still switch to the saved stream.
            shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
            assertTrue(AppRun.until(() -> "savanna-fm-live".equals(player.getCurrentStream().getId())));
        } finally {
            server.stop();
        }
    }

    /** Ticks the repeat day at index (0 is Monday) in the alarm dialog's day list and saves the days. */
    private static void pickDays(AlertDialog alarm, int index) throws Exception {
        alarm.findViewById(R.id.repeatAlarm).performClick();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the row at index, passing the index as both the position and the id.
        days.getListView().performItemClick(null, index, index);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the day dialog's result reach the alarm dialog before the next step.
        AppRun.idle(100);
    }

    /** Taps the player's alarm button and returns the alarm dialog it opens. */
    private static AlertDialog openAlarm(Activity activity) throws Exception {
        activity.findViewById(R.id.alarmBtn).performClick();
        // Waits for a showing AlertDialog that contains alarmTime, so a leftover day or time
        // dialog is not returned.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.alarmTime) != null));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void twoRepeatWeekdaysGiveTwoWeeklyAlarms() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            StartApp.launchReturning();
            Context context = RuntimeEnvironment.getApplication();
            AlarmState alarm = new AlarmState();
            alarm.setEnabled(true);
            alarm.setStreamId("savanna-fm-live");
            // The repeat days are a mutable list on AlarmState, filled with Calendar day
            // constants.
            alarm.getRepeatCalendarDays().add(Calendar.MONDAY);
            alarm.getRepeatCalendarDays().add(Calendar.WEDNESDAY);

            PlayerManager.Companion.getInstance().handleAlarm(context, alarm);
            // Read from Robolectric's shadow AlarmManager, which records the alarms that
            // handleAlarm scheduled.
            List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
            assertEquals(2, scheduled.size());
            Calendar first = Calendar.getInstance();
            first.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
            Calendar second = Calendar.getInstance();
            second.setTimeInMillis(scheduled.get(1).getTriggerAtMs());
            // Compared as sets, so the order in which the two alarms were scheduled does not
            // matter.
            assertEquals(Set.of(Calendar.MONDAY, Calendar.WEDNESDAY), Set.of(first.get(Calendar.DAY_OF_WEEK), second.get(Calendar.DAY_OF_WEEK)));
            // 604800000 ms is 7 × 24 × 3600 × 1000, one week; only the first alarm's interval is
            // checked.
            assertEquals(604800000L, scheduled.get(0).getIntervalMs());
        } finally {
            server.stop();
        }
    }
}
