/*
 * Checks that choosing the first sleep-timer option from the player pauses a playing station once
 * 15 minutes have passed on a test clock. The clock is moved 14 minutes, with playback still
 * started, and then the last minute, after which the player must be paused.
 */
package com.garmefen.play.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.server.ApiServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Test
    public void theSleepTimerStartedFromThePlayerPausesPlaybackWhenItRunsOut() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = Playback.start();
            PlayerManager player = Playback.playStation(activity, "Harbour Jazz");
            assertTrue(player.isPlaying());

            // the timer counts on a clock the test moves on: 15 minutes pass at once
            TestScheduler clock = new TestScheduler();
            // Schedulers.computation() returns the test clock only while this handler is set, so
            // it is set just around the click that starts the timer and cleared right after,
            // leaving later computation work on real schedulers.
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            activity.findViewById(R.id.sleepBtn).performClick();
            // Item 0 is the one clicked, so it must be the 15-minute choice for the 14 + 1 minute
            // advances below to add up to the timer.
            assertEquals("15 minutes", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            RxJavaPlugins.setComputationSchedulerHandler(null);
            // One minute short of the timer: after idling, playback must still be STARTED.
            clock.advanceTimeBy(14, TimeUnit.MINUTES);
            AppRun.idle(1000);
            assertEquals(StreamEvent.State.STARTED, player.getCurrentState());

            // The final minute reaches 15; the pause shows up asynchronously, hence the polling
            // wait rather than a direct check.
            clock.advanceTimeBy(1, TimeUnit.MINUTES);
            assertTrue(AppRun.until(() -> player.getCurrentState() == StreamEvent.State.PAUSED));
        } finally {
            server.stop();
        }
    }
}
