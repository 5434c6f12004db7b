/*
 * Checks that selecting the Plus tab and tapping its screen starts the purchase flow. With no
 * purchase made the flow ends cancelled: the server's statistics get a cancelled purchase result
 * and the profile stays unsubscribed.
 */
package com.garmefen.play.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.profile.ProfileManager;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlusTabTest {

    @Test
    public void thePlusTabStartsTheSubscribeFlowWhichEndsUnpaid() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.menu_plus);
            // Gives the tab's screen about half a second of looper time to appear.
            AppRun.idle(500);
            // a tap anywhere on the Plus screen starts the flow
            View plus = activity.findViewById(R.id.goPlusCard);
            // Climbs from the card to the nearest ancestor with a click listener, which is the
            // view that handles the tap.
            while (!plus.hasOnClickListeners()) {
                plus = (View) plus.getParent();
            }
            plus.performClick();

            // Reads the server's statistics field by reflection and waits for the cancelled
            // purchase event.
            assertTrue(AppRun.until(() -> AppRun.stored(server, null, "statistics").toString().contains("\"name\":\"PURCHASE_RESULT_CANCELED\"")));
            assertFalse(ProfileManager.Companion.getInstance().isSubscribed());
        } finally {
            server.stop();
        }
    }
}
