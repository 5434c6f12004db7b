package com.garmefen.play.data.notifications;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.bus.NotificationStatusEvent;
import com.garmefen.play.data.bus.UIEventBus;
import com.garmefen.play.data.profile.ProfileManager;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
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
            Activity activity = StartApp.launchReturning();
            String userId = ProfileManager.Companion.getInstance().getUserId();
            assertTrue(AppRun.until(() -> AppRun.stored(server, userId, "notificationsEnabled").equals(true)));
            assertTrue(AppRun.until(() -> ((Set<?>) AppRun.stored(server, userId, "pushTokens")).size() == 1));

            ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.menu_profile);
            AppRun.idle(1000);
            UIEventBus.Companion.getInstance().post(new NotificationStatusEvent(false));
            assertTrue(AppRun.until(() -> AppRun.stored(server, userId, "notificationsEnabled").equals(false)));
        } finally {
            server.stop();
        }
    }
}
