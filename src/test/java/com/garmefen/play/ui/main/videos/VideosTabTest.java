package com.garmefen.play.ui.main.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.realm.RealmManager;
import com.garmefen.play.data.realm.model.Channel;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.media.PlayerManager;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.ui.main.home.VideoStreamEntry;
import io.realm.Realm;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideosTabTest {

    @Test
    public void theVideosTabShowsLiveVideosVideoShowsAndLatestVideosAndAVideoEpisodeOpens() throws Exception {
        // the shipped data for a mixed audio and video application with a videos tab: Radio Sol has a live video and a video show
        ApiServer server = AppRun.serve("video-data", (data, json) -> {
            ((ObjectNode) data.get("application")).put("contentType", "MIXED").put("showVideoTab", true);
            // Two video carousels: video shows list channels and latest videos list streams, in
            // priority order 1 then 2.
            data.withArray("carousels").addAll((ArrayNode) json.readTree("""
                    [{"id": "video-shows", "name": "Video shows", "type": "CHANNELS", "context": "VIDEO", "priority": 1,
                      "layout": "CAROUSEL", "columns": 2.5, "resourceIds": ["sol-sesiones"]},
                     {"id": "latest-videos", "name": "Latest videos", "type": "STREAMS", "context": "VIDEO", "priority": 2,
                      "layout": "CAROUSEL", "columns": 1.5, "resourceIds": ["sol-sesiones-1"]}]"""));
            // Jazz Notes, which the home banner fetches ahead, is a mixed show that is not recommended
            ((ObjectNode) data.get("stations").get(0).get("channels").get(0)).put("contentType", "MIXED");
        });
        try {
            // a returning user who chose Mexico, Radio Sol's country (its stations are the recommended ones), and whose
            // earlier run saved the application's video tab: the start asks for the video carousels before this run's
            // application answer is saved
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("selectedCountryIso", "MX").putString("selectedCountryName", "Mexico")
                    .putString("contentType", "MIXED").putBoolean("show_videos_tab", true).commit();
            Activity activity = StartApp.launch();
            View root = activity.getWindow().getDecorView();
            activity.findViewById(R.id.menu_videos).performClick();
            // The texts are matched exactly, including the upper-case title ending in " > ".
            assertTrue(AppRun.until(() -> StartApp.visibleTexts(root).containsAll(
                    List.of("Radio Sol TV", "SOL SESIONES > ", "Video shows", "Sol Sesiones", "Latest videos", "Sol Sesiones 1: Mariachi"))));

            Realm realm = RealmManager.Companion.instanceOf().newRealmInstance();
            // Once Jazz Notes is stored, the banner's fetch has finished; the short idle lets the
            // screen update, so a wrongly listed show would appear.
            assertTrue(AppRun.until(() -> realm.where(Channel.class).equalTo("id", "jazz-notes").findFirst() != null));
            AppRun.idle(200);
            // A mixed show that is not recommended must stay out of the video shows section.
            assertFalse(StartApp.visibleTexts(activity.findViewById(R.id.recommendedVideoShows)).contains("JAZZ NOTES > "));

            // The episode is opened from its entry in the latest videos carousel.
            AppRun.find(root, view -> view instanceof VideoStreamEntry && StartApp.visibleTexts(view).contains("Sol Sesiones 1: Mariachi")).performClick();
            PlayerManager player = PlayerManager.Companion.getInstance();
            // The test waits for both the selected stream and the visible video frame.
            assertTrue(AppRun.until(() -> player.getCurrentStream() != null && activity.findViewById(R.id.video_frame).isShown()));
            assertEquals("sol-sesiones-1", player.getCurrentStream().getId());
        } finally {
            server.stop();
        }
    }
}
