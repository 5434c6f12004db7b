/*
 * Checks that a premium episode whose stream needs a token plays only its preview and then offers
 * the subscription. The test serves stub data with that episode made longer, opens the show from
 * Home's recommended channels and plays the episode. It then waits for the player to leave the
 * started state and expects it stopped at position 61 with the subscribe dialog shown. The server
 * stays up for the whole test and is stopped in finally, so a failing assertion still shuts it
 * down.
 */
package com.garmefen.play.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.appcompat.app.AppCompatActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.ui.subscribe.SubscribeDialogFragment;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumPreviewTest {

    @Test
    public void premiumEpisodeWithTokenStopsAfterItsPreviewAndOffersTheSubscription() throws Exception {
        // the shipped premium episode made three times as long, so that it lasts past the 60 s preview
        ApiServer server = AppRun.serve("premium-data", (data, json) -> {
            // Jackson's path() yields missing nodes rather than null, so a station without
            // channels or streams is simply skipped; only the streams of each station's first
            // channel are searched.
            for (JsonNode station : data.path("stations")) {
                for (JsonNode episode : station.path("channels").path(0).path("streams")) {
                    if (episode.path("id").asText().equals("city-insider-1")) {
                        ((ObjectNode) episode).put("duration", episode.path("duration").asLong() * 3);
                    }
                }
            }
        });
        try {
            Activity activity = Playback.start();
            PlayerManager player = PlayerManager.Companion.getInstance();
            AppRun.tap(activity.findViewById(R.id.recommendedChannels), "City Insider");

            Playback.tapRow(activity, "City Insider: The Mayor");
            assertTrue(AppRun.until(player::isPlaying));
            // the stream needs a token: the app asked the API for it, and the media host accepted it
            assertEquals("city-insider-1", ((Map<?, ?>) AppRun.stored(server, null, "streamTokens")).values().iterator().next());

            // The wait is capped at 70 s of wall time, 10 s past the 60 s preview, so a player
            // that never stops ends the loop and fails the next assertion instead of hanging the
            // test.
            long end = System.currentTimeMillis() + 70_000;
            // Polls every 250 ms; any state other than STARTED, not only STOPPED, ends the loop.
            while (player.getCurrentState() == StreamEvent.State.STARTED && System.currentTimeMillis() < end) {
                AppRun.idle(250);
            }
            assertEquals(StreamEvent.State.STOPPED, player.getCurrentState());
            // The last progress value the player published must be 61, one step past the 60 s
            // preview, so playback went no further than the preview.
            assertEquals(61, player.getProgressEventsSubject().getValue().getPosition());
            // Half a second of idling lets the dialog shown after the stop be added under the tag
            // "dialog" before it is looked up.
            AppRun.idle(500);
            assertTrue(((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog") instanceof SubscribeDialogFragment);
        } finally {
            server.stop();
        }
    }
}
