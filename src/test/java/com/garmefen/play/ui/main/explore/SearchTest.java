/*
 * Checks the Discover tab's search for a returning user against the stub server. It taps the
 * search icon, types letter by letter into the focused field, and shows that two letters list
 * nothing while three list the matching stations and shows. It then replaces the query and taps a
 * country row, expecting the results list to hide and that country's stations to show instead.
 */
package com.garmefen.play.ui.main.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.media.Playback;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void threeTypedLettersListTheMatchingStationsAndShowsAndAFoundCountryListsItsStations() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            View root = activity.getWindow().getDecorView();
            // The search icon is on the Discover tab, so that tab is selected first.
            activity.findViewById(R.id.menu_discover).performClick();
            AppRun.tap(activity, R.id.searchIcon);
            // typing goes to the search bar's field, which the search icon focused
            EditText field = (EditText) activity.findViewById(R.id.searchView).findFocus();
            RecyclerView results = activity.findViewById(R.id.searchResults);

            // Each append changes the field's text, so every letter reaches the app as a separate
            // edit, as it would from typing.
            field.append("j");
            field.append("a");
            // After two letters and 1500 ms of idling the adapter still holds no items, which
            // shows two letters do not start a search.
            AppRun.idle(1500);
            assertEquals(0, results.getAdapter().getItemCount());
            // The third letter makes the query "jaz", and both expected names contain "Jazz".
            field.append("z");
            assertTrue(AppRun.until(() -> StartApp.visibleTexts(results).containsAll(List.of("Harbour Jazz", "Jazz Notes"))));
            // "City News Radio" does not contain the query, so it must stay out of the results.
            assertFalse(StartApp.visibleTexts(results).contains("City News Radio"));

            // setText replaces the whole query, so "jaz" is gone and "ken" is searched instead.
            field.setText("ken");
            Playback.tapRow(activity, "Kenya");
            // Once the country is opened the results view is expected to be hidden, and its
            // station "Savanna FM" to show in the window.
            assertTrue(AppRun.until(() -> !results.isShown() && StartApp.visibleTexts(root).contains("Savanna FM")));
            assertFalse(StartApp.visibleTexts(root).contains("Harbour Jazz"));
        } finally {
            server.stop();
        }
    }
}
