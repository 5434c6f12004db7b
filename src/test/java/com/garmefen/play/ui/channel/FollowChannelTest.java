/*
 * Checks that following a show from its page marks the channel as favourite in Realm, stores it
 * among the user's favourite channels on the API and downloads its first episode. Each Realm check
 * opens and closes its own instance inside the poll, so every attempt reads the latest committed
 * data.
 */
package com.garmefen.play.ui.channel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.profile.ProfileManager;
import com.garmefen.play.data.realm.model.Channel;
import com.garmefen.play.data.station.DownloadManager;
import com.garmefen.play.data.realm.model.Stream;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import io.realm.Realm;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowChannelTest {

    @Test
    public void followOnTheShowPageIsStoredAndItsFirstEpisodeDownloads() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            AppRun.tap(activity.findViewById(R.id.recommendedChannels), "Jazz Notes");
            // Waiting for the first episode makes sure the page has loaded before favoriteSection
            // is tapped.
            assertTrue(AppRun.until(() -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("Jazz Notes 1: Brass")));
            activity.findViewById(R.id.favoriteSection).performClick();

            assertTrue(AppRun.until(() -> {
                try (Realm realm = Realm.getDefaultInstance()) {
                    return realm.where(Channel.class).equalTo("id", "jazz-notes").findFirst().getFavorite();
                }
            }));
            String userId = ProfileManager.Companion.getInstance().getUserId();
            // The API keeps favourites per user, so the check uses the id the app holds.
            assertTrue(AppRun.get("favorites/channels", userId).contains("\"id\":\"jazz-notes\""));
            // The download is polled separately after the favourite, as it can complete later.
            assertTrue(AppRun.until(() -> {
                try (Realm realm = Realm.getDefaultInstance()) {
                    return DownloadManager.Companion.getInstance().isStreamDownloaded(
                            realm.where(Stream.class).equalTo("id", "jazz-notes-1").findFirst());
                }
            }));
        } finally {
            server.stop();
        }
    }
}
