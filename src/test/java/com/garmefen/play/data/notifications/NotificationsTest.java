/*
 * Checks, against a local API server started from the stub data file, that launching the app leads
 * the server to store notifications as enabled with exactly one push token for the current user.
 * It then checks that tapping the switch in the profile's notifications row makes the server store
 * them as disabled. The server is stopped in finally, so it stops even when an assertion fails.
 */
package com.garmefen.play.data.notifications;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.profile.ProfileManager;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.ui.main.profile.ProfileRows;
import java.nio.file.Paths;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void theStartRegistersThePushTokenAndTurnsNotificationsOnAndTheProfileSwitchTurnsThemOff() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity main = ProfileRows.open();
            String userId = ProfileManager.Companion.getInstance().getUserId();
            // Polled rather than read once, so a value the server records after launch still
            // counts; a false result from until fails the assertTrue.
            assertTrue(AppRun.until(() -> AppRun.stored(server, userId, "notificationsEnabled").equals(true)));
            assertTrue(AppRun.until(() -> ((Set<?>) AppRun.stored(server, userId, "pushTokens")).size() == 1));

            // The switch is looked up inside the row labelled by the notifications string, so the
            // click toggles that setting and not another row's switch.
            ProfileRows.row(main, R.string.an_notifications).findViewById(R.id.switch_btn).performClick();
            assertTrue(AppRun.until(() -> AppRun.stored(server, userId, "notificationsEnabled").equals(false)));
        } finally {
            server.stop();
        }
    }
}
