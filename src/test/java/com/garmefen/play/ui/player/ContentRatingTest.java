/*
 * Checks that liking the playing track sends a rating to the stub server. Playback.start opens the
 * player, the test selects the harbour-jazz-live stream of the harbour-jazz station, and waits for
 * track data and the like control. It then reads the server's stored contentRatings list and
 * checks the first entry's value, station id and stream id after the tap.
 */
package com.garmefen.play.ui.player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import com.fasterxml.jackson.databind.JsonNode;
import com.garmefen.play.R;
import com.garmefen.play.media.Playback;
import com.garmefen.play.media.PlayerManager;
import com.garmefen.play.AppRun;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentRatingTest {

    @Test
    public void likeOfThePlayingTrackReachesTheServer() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = Playback.start();
            PlayerManager player = PlayerManager.Companion.getInstance();
            // Selecting the stream directly through PlayerManager skips the screens that would
            // normally pick it.
            player.onStreamSelected(Playback.stream("harbour-jazz", "harbour-jazz-live"));
            View like = activity.findViewById(R.id.likeLayout);
            // The like control is clicked only after track data has arrived and the control is
            // visible.
            AppRun.until(() -> player.getTrackDataEventSubject().hasValue() && like.getVisibility() == View.VISIBLE);

            // The list is read before the click and checked after it, so the test expects it to be
            // the list the server adds ratings to.
            List<?> ratings = (List<?>) AppRun.stored(server, null, "contentRatings");
            like.performClick();
            // This wait lets the rating request reach the server before the first entry is read.
            AppRun.until(() -> !ratings.isEmpty());

            // Only the first stored rating is checked; the server started empty for this test.
            JsonNode rating = (JsonNode) ratings.get(0);
            assertEquals("LIKE", rating.path("value").asText());
            assertEquals("harbour-jazz", rating.path("stationId").asText());
            assertEquals("harbour-jazz-live", rating.path("streamId").asText());
        } finally {
            server.stop();
        }
    }
}
