/*
 * Checks that following a station on its page is saved both in the local Realm database and by the
 * stub server. The station page is opened by posting an OpenStationEvent for radio-sol on
 * UIEventBus rather than through a tap. The test then clicks the follow control and waits for the
 * Realm row's favorite flag. It then reads the user's favorite stations from the API.
 */
package com.garmefen.play.ui.station;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.bus.OpenStationEvent;
import com.garmefen.play.data.bus.UIEventBus;
import com.garmefen.play.data.profile.ProfileManager;
import com.garmefen.play.data.realm.model.Station;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import io.realm.Realm;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowStationTest {

    @Test
    public void followOnTheStationPageIsStoredByTheApiAndInRealm() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            // Posting the event is enough to open the radio-sol page; the second argument is
            // passed as false.
            UIEventBus.Companion.getInstance().post(new OpenStationEvent("radio-sol", false));
            // The follow view only exists once the station page has been added to the window.
            assertTrue(AppRun.until(() -> activity.findViewById(R.id.favorite_layout) != null));
            View follow = activity.findViewById(R.id.favorite_layout);
            follow.performClick();

            assertTrue(AppRun.until(() -> {
                // A new Realm instance is opened and closed on each check so it reads the latest
                // committed state.
                try (Realm realm = Realm.getDefaultInstance()) {
                    // The Realm row for radio-sol is expected to exist already, since the page was
                    // opened for it.
                    return realm.where(Station.class).equalTo("id", "radio-sol").findFirst().getFavorite();
                }
            }));
            // Favorites are read per user, so the id the app uses is passed to the server.
            String userId = ProfileManager.Companion.getInstance().getUserId();
            // The list is only read after the Realm flag is set, and the id is matched as raw JSON
            // text.
            assertTrue(AppRun.get("favorites/stations", userId).contains("\"id\":\"radio-sol\""));
        } finally {
            server.stop();
        }
    }
}
