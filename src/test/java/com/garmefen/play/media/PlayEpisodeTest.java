package com.garmefen.play.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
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
            assertTrue(AppRun.until(() -> player.isPlaying() && position(player) >= 1));
            assertEquals("jazz-notes-1", player.getCurrentStream().getId());
            long start = position(player);
            long startTime = System.currentTimeMillis();
            AppRun.idle(5000);
            double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
            assertEquals(seconds, position(player) - start, 1.5);

            activity.findViewById(R.id.play).performClick();
            assertTrue(AppRun.until(() -> player.getCurrentState() == StreamEvent.State.PAUSED));
            long paused = position(player);
            AppRun.idle(3000);

            activity.findViewById(R.id.play).performClick();
            assertTrue(AppRun.until(player::isPlaying));
            AppRun.idle(2000);
            assertEquals(paused + 2, position(player), 1);
            assertEquals(StreamEvent.State.STARTED, player.getCurrentState());
        } finally {
            server.stop();
        }
    }

    /** The played seconds, as the player reports them. */
    private static long position(PlayerManager player) {
        return player.getProgressEventsSubject().hasValue() ? player.getProgressEventsSubject().getValue().getPosition() : 0;
    }
}
