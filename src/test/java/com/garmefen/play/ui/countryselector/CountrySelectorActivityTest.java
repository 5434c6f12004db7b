/*
 * Drives the first run from launch through country selection with Robolectric against a local
 * ApiServer on port 8765 loaded from stubs/server/data.json. StartApp.launch starts the main
 * activity, which is expected to start CountrySelectorActivity before any home content shows. The
 * test then builds the selector from that intent and picks a country. It feeds the selector's
 * result back to the main activity by hand, and checks the saved preferences and the home screen
 * that follows.
 */
package com.garmefen.play.ui.countryselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectorActivityTest {

    @Test
    public void theFirstRunAsksForACountrySavesItAndShowsHome() throws Exception {
        // The server is started before the app so the launch's first requests have something to
        // answer them; the finally block stops it even when an assertion fails.
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity main = StartApp.launch();
            // Robolectric does not run started activities itself, so the intent is taken from the
            // shadow's queue and used to build the selector below.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(CountrySelectorActivity.class.getName(), started.getComponent().getClassName());
            assertFalse(StartApp.visibleTexts(main.getWindow().getDecorView()).contains("New episodes"));
            // setup() takes the selector through create, start and resume, so the country list
            // request goes out here.
            CountrySelectorActivity selector = Robolectric.buildActivity(CountrySelectorActivity.class, started).setup().get();
            RecyclerView countries = selector.findViewById(R.id.recyclerView);
            // At least two rows are needed because the click below uses the child at index 1.
            assertTrue(AppRun.until(() -> countries.getChildCount() >= 2));
            // Continue shows only once a country is chosen
            assertEquals(View.INVISIBLE, selector.findViewById(R.id.continue_card).getVisibility());
            // The second visible row is expected to be Mexico, which the MX and Mexico preference
            // checks below rely on.
            countries.getChildAt(1).performClick();
            assertEquals(View.VISIBLE, selector.findViewById(R.id.continue_card).getVisibility());
            selector.findViewById(R.id.continue_card).performClick();

            // This hands the selector's result code and intent to the main activity as its
            // activity result; without it the main activity never learns that selection finished.
            shadowOf(main).receiveResult(started, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
            // Both the ISO code and the display name are expected under these default-preference
            // keys once the result is handled.
            assertEquals("MX", PreferenceManager.getDefaultSharedPreferences(main).getString("selectedCountryIso", null));
            assertEquals("Mexico", PreferenceManager.getDefaultSharedPreferences(main).getString("selectedCountryName", null));
            // "New episodes" was asserted absent before selection, so its appearance shows home
            // loaded only after a country was chosen.
            assertTrue(AppRun.until(() -> StartApp.visibleTexts(main.getWindow().getDecorView()).contains("New episodes")));
        } finally {
            // Stopping the server frees port 8765 for the next test that starts one.
            server.stop();
        }
    }
}
