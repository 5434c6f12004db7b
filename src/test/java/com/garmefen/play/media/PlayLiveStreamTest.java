/*
 * Plays a station's live stream and, for twelve seconds of wall-clock time, samples every 250 ms
 * that it stays STARTED while recording each change of track title. The titles seen must be
 * exactly the two expected ones, in order.
 */
package com.garmefen.play.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.garmefen.play.AppRun;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayLiveStreamTest {

    @Test
    public void stationPagePlayKeepsTheLiveStreamStartedWhileItsIcyTitlesChange() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = Playback.start();
            PlayerManager player = Playback.playStation(activity, "Harbour Jazz");
            assertTrue(player.isPlaying());
            assertEquals("harbour-jazz-live", player.getCurrentStream().getId());

            // the stand-in's titles change every 10 s of the stream
            List<String> titles = new ArrayList<>();
            // A twelve-second wall-clock window; the loop ends on the clock, not on the number of
            // titles seen.
            long end = System.currentTimeMillis() + 12_000;
            while (System.currentTimeMillis() < end) {
                assertEquals(StreamEvent.State.STARTED, player.getCurrentState());
                // The subject holds nothing before the first metadata arrives, so it is checked
                // before reading.
                if (player.getTrackDataEventSubject().hasValue()) {
                    String title = player.getTrackDataEventSubject().getValue().getTrackData().getTitle();
                    // A title is added only when it differs from the last one recorded, so
                    // repeated samples of the same title count once.
                    if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title)) {
                        titles.add(title);
                    }
                }
                AppRun.idle(250);
            }
            // A list comparison, so the order of the titles and their count must both match.
            assertEquals(List.of("Blue Pier - The Dockside Trio", "Night Ferry - Ana Ruiz Quartet"), titles);
        } finally {
            server.stop();
        }
    }
}
