/*
 * Checks that the first-run country selector fetches the country list again after a request that
 * got no answer. The main activity is launched while the stub server runs so the selector's intent
 * can be taken. The server is stopped before the selector is built, so its first request gets no
 * answer. The server is then started again on the same port, and the list is expected to fill
 * without any user action.
 */
package com.garmefen.play.ui.countryselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
public class CountrySelectorRetryTest {

    @Test
    public void withoutAnAnswerTheFirstRunSelectorAsksForTheCountriesAgain() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity main = StartApp.launch();
            Intent started = shadowOf(main).getNextStartedActivity();
            // Stopped after launch but before the selector exists, so only the selector's own
            // request goes unanswered.
            server.stop();
            // Building and setting up the selector here sends its first country request to a
            // stopped server.
            CountrySelectorActivity selector = Robolectric.buildActivity(CountrySelectorActivity.class, started).setup().get();
            RecyclerView countries = selector.findViewById(R.id.recyclerView);
            // The 1000 ms idle gives that failed request time to settle before the list is checked
            // as still empty.
            AppRun.idle(1000);
            assertEquals(0, countries.getChildCount());

            // the API answers again
            server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
            // No tap or reload happens between the restart and this check, so any rows must come
            // from the selector asking again.
            assertTrue(AppRun.until(() -> countries.getChildCount() >= 2));
        } finally {
            // server points at the restarted instance here, so that is the one stopped.
            server.stop();
        }
    }
}
