/*
 * Checks two ways the app is opened on content. A share link is handed to the running activity
 * through onNewIntent, and the episode of the show it names must appear. An intent shaped like a
 * notification tap starts the app on a station, and the station's page text must appear. Both
 * tests wait on visible texts rather than on a particular screen class.
 */
package com.garmefen.play.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.garmefen.play.AppRun;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void aShareCodeLinkOpensTheShowItNames() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            // The link points at the same host and port as the stub server started above.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765/share/jn01"));
            // onNewIntent is protected in Activity, hence the reflective call.
            ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ClassParameter.from(Intent.class, link));

            assertTrue(AppRun.until(() -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("Jazz Notes 2: Keys")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNotificationTappedWhileTheAppIsClosedOpensItsStation() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            // the intent of NotificationReceiver's PendingIntent, which Android starts the app with
            Intent tapped = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .setAction("harbour-jazz").putExtra("resource_type", "station").putExtra("resource_id", "harbour-jazz");
            // The app is launched with this intent rather than receiving it later, as when it was
            // not running.
            Activity activity = StartApp.launchReturning(tapped);

            // "Call to listen" is taken as the sign that the station's page opened.
            assertTrue(AppRun.until(() -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("Call to listen")));
        } finally {
            server.stop();
        }
    }
}
