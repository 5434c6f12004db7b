/*
 * Checks a first launch: the app registers the device with the local server and stores a user id
 * whose profile the server returns. It also saves config values and loads strings. The test reads
 * the shared preferences and the server's auth/profile answer directly, not through AppRun.
 */
package com.garmefen.play.data;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garmefen.play.R;
import com.garmefen.play.data.strings.StringsManager;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializerTest {

    @Test
    public void startUpRegistersTheDeviceAndDownloadsConfigAndStrings() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            StartApp.launch();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            String userId = prefs.getString("user_id", null);

            // The Accept-User header picks which registered user the server answers for.
            HttpURLConnection profile = (HttpURLConnection) new URL("http://localhost:8765/auth/profile").openConnection();
            profile.setRequestProperty("Accept-User", userId);
            // The server's profile id equals the stored one, so the registration reached the
            // server.
            assertEquals(userId, new ObjectMapper().readTree(profile.getInputStream()).get("id").asText());
            // These values come from the config in the served data file.
            assertEquals("garmefenplay.plus.monthly", prefs.getString("premiumPackageId", null));
            assertEquals("eng", prefs.getString("language", null));
            assertEquals("Popular stations", StringsManager.getInstance().getString(R.string.an_search_popular_stations));
        } finally {
            server.stop();
        }
    }
}
