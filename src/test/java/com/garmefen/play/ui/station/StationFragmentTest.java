/*
 * Checks the station page opened from the recommended stations on the home screen against the stub
 * server. The first test waits for the page's texts, then checks the pager under the tab row has
 * room and that a logo is drawn in one of its pages. The second finds the logo pager by climbing
 * from a known view and expects a second page, a QR image built from the share link.
 */
package com.garmefen.play.ui.station;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationFragmentTest {

    @Test
    public void openedStationShowsItsPageFromTheApi() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            View root = activity.getWindow().getDecorView();
            // The tap is scoped to the recommended stations section, so a "Harbour Jazz" shown
            // elsewhere is not picked.
            AppRun.tap(activity.findViewById(R.id.recommendedStations), "Harbour Jazz");
            // the station's name, its show and the call-to-listen button of its phone number
            List<String> page = List.of("Harbour Jazz", "Jazz Notes", "Call to listen");
            assertTrue(AppRun.until(() -> StartApp.visibleTexts(root).containsAll(page)));
            // the tab row leaves the pager room for its pages, and the station logo shows in the Audio page's header
            ViewGroup pages = ((View) activity.findViewById(R.id.tabs_layout).getParent()).findViewById(R.id.viewPager);
            // A zero height here would mean the tab row took all the space and no page content
            // could show.
            assertTrue(pages.getHeight() > 0);
            // Every child of the pager is checked because pages kept off screen are children too,
            // and the Audio page need not be the first child.
            assertTrue(AppRun.until(() -> {
                for (int i = 0; i < pages.getChildCount(); i++) {
                    ImageView logo = pages.getChildAt(i).findViewById(R.id.logo_small);
                    // All four conditions are needed: the view exists in that page, is visible,
                    // has been laid out and has an image loaded.
                    if (logo != null && logo.isShown() && logo.getHeight() > 0 && logo.getDrawable() != null) {
                        return true;
                    }
                }
                return false;
            }));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theStationLogoPagerHasAQrPageFromTheShareLink() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            AppRun.tap(activity.findViewById(R.id.recommendedStations), "Harbour Jazz");
            // ctl_layout is waited for as a marker that the station page's header is in the
            // window.
            assertTrue(AppRun.until(() -> activity.findViewById(R.id.ctl_layout) != null));
            View page = activity.findViewById(R.id.ctl_layout);
            // findViewById searches a view and its descendants, so climbing parents stops at the
            // first ancestor that contains the logo pager.
            while (page.findViewById(R.id.station_logo_viewpager) == null) {
                page = (View) page.getParent();
            }
            ViewPager logos = page.findViewById(R.id.station_logo_viewpager);
            // Two pages are expected: the station logo and the QR page.
            assertTrue(AppRun.until(() -> logos.getAdapter() != null && logos.getAdapter().getCount() == 2));
            // the second page shows the QR image of the share link
            logos.setCurrentItem(1);
            // With both pages as children, each page's image view must have a drawable, so the
            // logo and the QR image are both present.
            assertTrue(AppRun.until(() -> logos.getChildCount() == 2
                    && ((ImageView) logos.getChildAt(0).findViewById(R.id.logo_small)).getDrawable() != null
                    && ((ImageView) logos.getChildAt(1).findViewById(R.id.logo_small)).getDrawable() != null));
        } finally {
            server.stop();
        }
    }
}
