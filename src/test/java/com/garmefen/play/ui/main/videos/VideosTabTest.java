package com.garmefen.play.ui.main.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.media.PlayerManager;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.ui.main.home.VideoStreamEntry;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideosTabTest {

    @Test
    public void theVideosTabShowsTheVideoShowsAndLatestVideosAndAVideoEpisodeOpens() throws Exception {
        // the shipped data for a mixed audio and video application with a videos tab: Radio Sol has a video show
        ObjectMapper json = new ObjectMapper();
        ObjectNode data = (ObjectNode) json.readTree(new File("stubs/server/data.json"));
        ((ObjectNode) data.get("application")).put("contentType", "MIXED").put("showVideoTab", true);
        for (JsonNode station : data.withArray("stations")) {
            if (station.get("id").asText().equals("radio-sol")) {
                ((ObjectNode) station).withArray("channels").add(json.readTree("""
                        {"id": "sol-sessions", "name": "Sol Sessions", "description": "Bands live in our studio.",
                         "image": "{base}images/sol-sessions.png", "contentType": "VIDEO", "premiumContent": false,
                         "streams": [{"id": "sol-sessions-1", "name": "Sol Sessions 1: Mariachi", "url": "{base}media/sol-sessions-1",
                          "type": "MP4", "duration": 20, "creationTime": 1703000000000, "needsAuth": false, "isSeekable": true,
                          "premiumContent": false}]}"""));
            }
        }
        data.withArray("carousels").addAll((ArrayNode) json.readTree("""
                [{"id": "video-shows", "name": "Video shows", "type": "CHANNELS", "context": "VIDEO", "priority": 1,
                  "layout": "CAROUSEL", "columns": 2.5, "resourceIds": ["sol-sessions"]},
                 {"id": "latest-videos", "name": "Latest videos", "type": "STREAMS", "context": "VIDEO", "priority": 2,
                  "layout": "CAROUSEL", "columns": 1.5, "resourceIds": ["sol-sessions-1"]}]"""));
        File file = new File("target/video-data.json");
        json.writeValue(file, data);
        ApiServer server = ApiServer.start(file.toPath(), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            View root = activity.getWindow().getDecorView();
            activity.findViewById(R.id.menu_videos).performClick();
            assertTrue(AppRun.until(() -> StartApp.visibleTexts(root).containsAll(
                    List.of("Video shows", "Sol Sessions", "Latest videos", "Sol Sessions 1: Mariachi"))));

            entry(root, "Sol Sessions 1: Mariachi").performClick();
            PlayerManager player = PlayerManager.Companion.getInstance();
            assertTrue(AppRun.until(() -> player.getCurrentStream() != null && activity.findViewById(R.id.video_frame).isShown()));
            assertEquals("sol-sessions-1", player.getCurrentStream().getId());
        } finally {
            server.stop();
        }
    }

    /** The video entry that shows text. */
    private static View entry(View view, String text) {
        if (view instanceof VideoStreamEntry && StartApp.visibleTexts(view).contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = entry(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
