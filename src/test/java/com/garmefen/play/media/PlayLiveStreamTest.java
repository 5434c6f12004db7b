package com.garmefen.play.media;

import static org.junit.Assert.assertEquals;

import com.garmefen.play.AppRun;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayLiveStreamTest {

    @Test
    public void liveStationStreamsAndItsIcyTitleBecomesTheTrack() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Playback.start();
            PlayerManager player = PlayerManager.Companion.getInstance();

            player.onStreamSelected(Playback.stream("harbour-jazz", "harbour-jazz-live"));
            AppRun.until(() -> player.getTrackDataEventSubject().hasValue());

            TrackDataEvent track = player.getTrackDataEventSubject().getValue();
            assertEquals("harbour-jazz-live", track.getStream().getId());
            assertEquals("Blue Pier - The Dockside Trio", track.getTrackData().getTitle());
        } finally {
            server.stop();
        }
    }
}
