package com.garmefen.play.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import com.garmefen.play.AppRun;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.services.alarm.AlarmReceiver;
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

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void alarmIsScheduledAndPlaysItsStreamWhenItGoesOff() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Playback.start();
            Playback.stream("savanna-fm", "savanna-fm-live");
            Context context = RuntimeEnvironment.getApplication();
            AlarmState alarm = new AlarmState();
            alarm.setEnabled(true);
            alarm.setStreamId("savanna-fm-live");
            alarm.getAlarmDate().add(Calendar.HOUR_OF_DAY, 8);

            PlayerManager.Companion.getInstance().handleAlarm(context, alarm);
            ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            assertEquals(alarm.getAlarmDate().getTimeInMillis(), scheduled.getTriggerAtMs());

            new AlarmReceiver().onReceive(context, shadowOf(scheduled.operation).getSavedIntent());
            AppRun.until(() -> PlayerManager.Companion.getInstance().getCurrentStream() != null);
            assertEquals("savanna-fm-live", PlayerManager.Companion.getInstance().getCurrentStream().getId());
        } finally {
            server.stop();
        }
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
            alarm.getRepeatCalendarDays().add(Calendar.MONDAY);
            alarm.getRepeatCalendarDays().add(Calendar.WEDNESDAY);

            PlayerManager.Companion.getInstance().handleAlarm(context, alarm);
            List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
            assertEquals(2, scheduled.size());
            Calendar first = Calendar.getInstance();
            first.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
            Calendar second = Calendar.getInstance();
            second.setTimeInMillis(scheduled.get(1).getTriggerAtMs());
            assertEquals(Set.of(Calendar.MONDAY, Calendar.WEDNESDAY), Set.of(first.get(Calendar.DAY_OF_WEEK), second.get(Calendar.DAY_OF_WEEK)));
            assertEquals(604800000L, scheduled.get(0).getIntervalMs());
        } finally {
            server.stop();
        }
    }
}
