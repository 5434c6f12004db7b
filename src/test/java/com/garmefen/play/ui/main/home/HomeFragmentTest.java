/*
 * Checks three parts of the home screen for a returning user against the stub server: the banner
 * pager, the browse card under recommended stations, and the recommended stations and shows
 * sections. Each test launches through StartApp.launchReturning, waits on screen text or view
 * state through AppRun.until, and stops the server in finally so the next test can bind the same
 * port.
 */
package com.garmefen.play.ui.main.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.ui.views.BrowseStationsView;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void thePagerShowsItsLinksAndAPageOpensItsStation() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            ViewPager pager = activity.findViewById(R.id.viewPager);
            // The pager is expected to be shown with exactly two pages from the stub data.
            assertTrue(AppRun.until(() -> pager.isShown() && pager.getAdapter().getCount() == 2));
            // The extra 500 ms of idling after the pages appear gives the first page's image time
            // to be ready before it is clicked.
            AppRun.idle(500);
            // the first page links to station://harbour-jazz
            pager.getChildAt(0).findViewById(R.id.image).performClick();
            assertTrue(AppRun.until(() -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("Call to listen")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theRecommendedStationsBrowseCardOpensTheTags() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            View root = activity.getWindow().getDecorView();
            // AppRun.find searches the window's view tree for the first view that matches the
            // predicate; isShown limits it to a browse card that is actually visible.
            assertTrue(AppRun.until(() -> AppRun.find(root, view -> view instanceof BrowseStationsView && view.isShown()) != null));
            // The same search is run again to get the view, since the wait above returns only a
            // boolean.
            View browse = AppRun.find(root, view -> view instanceof BrowseStationsView && view.isShown());
            browse.performClick();
            // "Location" and "Genres" are expected on the tag screen the card opens.
            assertTrue(AppRun.until(() -> StartApp.visibleTexts(root).containsAll(List.of("Location", "Genres"))));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theRecommendedStationsAndShowsOfTheCountryShow() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            View stations = activity.findViewById(R.id.recommendedStations);
            View shows = activity.findViewById(R.id.recommendedChannels);
            // The condition is kept in a Callable so it can be checked once more after idling, not
            // only when it first becomes true.
            Callable<Boolean> shown = () -> StartApp.visibleTexts(stations).containsAll(
                    List.of("Recommended stations", "Harbour Jazz", "City News Radio"))
                    && StartApp.visibleTexts(shows).containsAll(List.of("Recommended shows", "Jazz Notes", "City Insider"));
            assertTrue(AppRun.until(shown));
            // every recommended request has come back: the sections stay
            AppRun.idle(1000);
            // Calling the same condition again after 1000 ms shows the sections were not cleared
            // or replaced by later responses.
            assertTrue(shown.call());
            // "Savanna FM" is a station from another country, so it must not appear among this
            // country's recommended stations.
            assertFalse(StartApp.visibleTexts(stations).contains("Savanna FM"));
        } finally {
            server.stop();
        }
    }
}
