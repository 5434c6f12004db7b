/*
 * Plays an episode from the Jazz Notes channel and checks, against the wall clock, that its
 * position advances in real time, holds while paused and resumes from the paused point. It then
 * checks that the player's episode rows use the row height dimension. Last, it checks that a quick
 * downward swipe on the mini player stops playback and posts exactly one HideMiniPlayerEvent.
 * position reads the last progress value the player published, or 0 before any.
 */
package com.garmefen.play.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.bus.HideMiniPlayerEvent;
import com.garmefen.play.data.bus.UIEvent;
import com.garmefen.play.data.bus.UIEventBus;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.ui.player.PlayerStreamView;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayEpisodeTest {

    @Test
    public void episodeRowPlaysInRealTimeAndResumesWhereItPaused() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = Playback.start();
            PlayerManager player = PlayerManager.Companion.getInstance();
            AppRun.tap(activity.findViewById(R.id.recommendedChannels), "Jazz Notes");

            Playback.tapRow(activity, "Jazz Notes 1: Brass");
            // Waiting for at least one second of position means progress events are flowing before
            // the timing starts.
            assertTrue(AppRun.until(() -> player.isPlaying() && position(player) >= 1));
            assertEquals("jazz-notes-1", player.getCurrentStream().getId());
            long start = position(player);
            long startTime = System.currentTimeMillis();
            AppRun.idle(5000);
            // Real elapsed seconds, measured rather than taken as 5 because idling can run longer;
            // the gain in position must be within 1.5 s of it.
            double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
            assertEquals(seconds, position(player) - start, 1.5);

            // The same play button pauses here and resumes below.
            activity.findViewById(R.id.play).performClick();
            assertTrue(AppRun.until(() -> player.getCurrentState() == StreamEvent.State.PAUSED));
            long paused = position(player);
            // Three seconds while paused; the check after resuming allows only the 2 s played
            // since then, so any advance during the pause would fail it.
            AppRun.idle(3000);

            activity.findViewById(R.id.play).performClick();
            assertTrue(AppRun.until(player::isPlaying));
            AppRun.idle(2000);
            // Expects the paused position plus the 2 s idle, within 1 s.
            assertEquals(paused + 2, position(player), 1);
            assertEquals(StreamEvent.State.STARTED, player.getCurrentState());

            // the player lists the show's episodes in rows of the row height
            View row = AppRun.find(activity.findViewById(R.id.playerStreamsList), view -> view instanceof PlayerStreamView);
            assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.stream_row_height), row.getLayoutParams().height);

            // one quick swipe down on the mini player stops playback and hides it once
            List<UIEvent> hides = new ArrayList<>();
            // Subscribed before the swipe, so every hide event the swipe causes is collected.
            UIEventBus.Companion.instanceOf().observe().filter(event -> event instanceof HideMiniPlayerEvent).subscribe(hides::add);
            View miniPlayer = activity.findViewById(R.id.miniPlayer);
            // All four events share one down time and step by 10 ms, moving y from 100 to 400
            // within 30 ms, which makes a fast downward swipe.
            long down = SystemClock.uptimeMillis();
            miniPlayer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
            miniPlayer.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
            miniPlayer.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
            miniPlayer.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 100, 400, 0));
            assertTrue(AppRun.until(() -> !player.isPlaying()));
            AppRun.idle(200);
            // The idle leaves time for a duplicate hide event to arrive before exactly one is
            // required.
            assertEquals(1, hides.size());
        } finally {
            server.stop();
        }
    }

    /** The played seconds, as the player reports them. */
    private static long position(PlayerManager player) {
        // hasValue guards getValue, since the subject holds nothing until the first progress
        // event.
        return player.getProgressEventsSubject().hasValue() ? player.getProgressEventsSubject().getValue().getPosition() : 0;
    }
}
