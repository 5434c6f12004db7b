/*
 * Checks that switching the bottom navigation to the profile tab makes the app report a view event
 * named PROFILE to the stub API, by polling the statistics the server has stored until the event
 * shows up in their text.
 */
package com.garmefen.play.statistics;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void openingATabSendsAViewEventToTheApi() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.menu_profile);

            // (?s) lets .* span line breaks so the event can sit anywhere in the stored text, but
            // the keys must appear in this order with no spaces after the colons.
            assertTrue(AppRun.until(() -> AppRun.stored(server, null, "statistics").toString()
                    .matches("(?s).*\"type\":\"view\",\"name\":\"PROFILE\".*")));
        } finally {
            server.stop();
        }
    }
}
