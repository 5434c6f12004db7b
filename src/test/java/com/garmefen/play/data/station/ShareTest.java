/*
 * Opens a station page, waits until the page has loaded, taps share and checks the chooser the app
 * starts. The chooser must wrap a send intent whose text names the station and ends with a space
 * and the station's share link on the local server.
 */
package com.garmefen.play.data.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareOnTheStationPageSendsTheMessageAndTheStationsLink() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            AppRun.tap(activity.findViewById(R.id.recommendedStations), "Harbour Jazz");
            // Share needs the loaded station, and the page shows its Play once it has loaded
            assertTrue(AppRun.until(() -> activity.findViewById(R.id.playLive) != null && activity.findViewById(R.id.playLive).isShown()));
            AppRun.tap(activity, R.id.share);
            // Holds the chooser across polls, because a captured local variable must be
            // effectively final.
            Intent[] chooser = {null};
            assertTrue(AppRun.until(() -> {
                // Each call returns and consumes the next started intent, so intents that are not
                // choosers are dropped without ending the poll, and a chooser, once found, is
                // kept.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                chooser[0] = started != null && Intent.ACTION_CHOOSER.equals(started.getAction()) ? started : chooser[0];
                return chooser[0] != null;
            }));
            // The chooser carries the actual send intent as its EXTRA_INTENT.
            Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            // The text is also the failure message. endsWith pins the host, port and path of the
            // link to the server started above, placed after a single space.
            assertTrue(text, text.contains("Harbour Jazz") && text.endsWith(" http://localhost:8765/share/hj01"));
        } finally {
            server.stop();
        }
    }
}
