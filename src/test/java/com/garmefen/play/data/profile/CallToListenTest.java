/*
 * Opens a station from the home screen's recommended list, taps its call-to-listen area and checks
 * that the app starts a dial intent for the expected telephone number. The server runs for the
 * whole test and is stopped in finally.
 */
package com.garmefen.play.data.profile;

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

@RunWith(RobolectricTestRunner.class)
public class CallToListenTest {

    @Test
    public void callToListenDialsTheNumberTheApiGives() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            AppRun.tap(activity.findViewById(R.id.recommendedStations), "Harbour Jazz");
            AppRun.tap(activity, R.id.ctl_layout);

            // A one-element array lets the lambda keep the dial intent between polls, since a
            // captured local variable must be effectively final.
            Intent[] dial = {null};
            assertTrue(AppRun.until(() -> {
                Intent started = shadowOf(activity).getNextStartedActivity();
                // getNextStartedActivity hands out each started intent once, so other intents are
                // passed over and a dial intent, once seen, is kept.
                dial[0] = started != null && Intent.ACTION_DIAL.equals(started.getAction()) ? started : dial[0];
                return dial[0] != null;
            }));
            // Compares the full URI string, so the scheme and the number must both match.
            assertEquals("tel:+15045550100", dial[0].getData().toString());
        } finally {
            server.stop();
        }
    }
}
