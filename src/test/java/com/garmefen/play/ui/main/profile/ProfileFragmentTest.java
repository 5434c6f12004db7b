/*
 * Checks two kinds of Profile rows against the stub server: rows that open pages through
 * ACTION_VIEW intents, and the add-station row whose form posts to the API. ProfileRows opens the
 * Profile tab and scrolls to and taps a row by its localized name. The link test reads each
 * started intent right after its tap, so every tap must start exactly one activity for the list of
 * addresses to line up.
 */
package com.garmefen.play.ui.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.profile.ProfileManager;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void linkRowsOpenTheirPages() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity main = ProfileRows.open();
            List<String> opened = new ArrayList<>();
            // The order of these four settings matches the order of the expected addresses below.
            for (int link : new int[] {R.string.an_about, R.string.an_privacy_policy, R.string.an_terms_and_conditions, R.string.an_rate_app}) {
                ProfileRows.tap(main, link);
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                opened.add(intent.getDataString());
            }
            // The first three pages are served by the stub server on port 8765, with
            // appId=garmefenplay on the terms page; rating goes to a market URI built from the
            // app's own package name.
            assertEquals(Arrays.asList("http://localhost:8765/about", "http://localhost:8765/privacy",
                    "http://localhost:8765/terms?appId=garmefenplay", "market://details?id=" + main.getPackageName()), opened);

            // on a device with no app store the rate row opens nothing, and the other rows still work
            shadowOf(main.getApplication()).checkActivities(true);
            // With activity checking turned on, Robolectric throws when no activity can handle an
            // intent, and nothing handles the market URI here; the test expects this tap not to
            // fail.
            ProfileRows.tap(main, R.string.an_rate_app);
            // Turning the check off again lets the About intent below start normally.
            shadowOf(main.getApplication()).checkActivities(false);
            ProfileRows.tap(main, R.string.an_about);
            assertEquals("http://localhost:8765/about", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theAddStationRowSendsTheStationToTheApi() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity main = ProfileRows.open();
            ProfileRows.tap(main, R.string.an_add_station);
            // The dialog is looked up by its fragment tag "AddStationDialog"; the wait covers the
            // fragment transaction that adds it.
            assertTrue(AppRun.until(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("AddStationDialog") != null));
            // requireView returns the dialog fragment's own layout, so the form fields are
            // searched there rather than in the activity.
            View form = ((DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("AddStationDialog")).requireView();
            ((EditText) form.findViewById(R.id.stationName)).setText("Lakeside Radio");
            ((EditText) form.findViewById(R.id.streamUrl)).setText("http://localhost:8765/media/lakeside.mp3");
            ((EditText) form.findViewById(R.id.email)).setText("owner@lakeside.example");
            // Pressing send posts the three filled fields; no other field of the form is set.
            form.findViewById(R.id.send_button).performClick();

            // The station list is read per user, so the same user id the app uses is passed to the
            // stub server.
            String userId = ProfileManager.Companion.getInstance().getUserId();
            // The body is matched as raw JSON text, so the check depends on there being no space
            // after the colon.
            assertTrue(AppRun.until(() -> AppRun.get("stations/list", userId).contains("\"name\":\"Lakeside Radio\"")));
        } finally {
            server.stop();
        }
    }
}
