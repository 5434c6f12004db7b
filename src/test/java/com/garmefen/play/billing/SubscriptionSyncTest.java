/*
 * Checks that a returning launch with no purchase records the user as unsubscribed. It waits until
 * the user_subscribed preference exists, then checks that the profile the server holds has a
 * subscription price of 0.0 and no receipt.
 */
package com.garmefen.play.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmefen.play.AppRun;
import com.garmefen.play.Common;
import com.garmefen.play.data.profile.ProfileManager;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionSyncTest {

    @Test
    public void withNoPurchaseTheLaunchSyncStoresUnsubscribedAndSendsTheProfile() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            StartApp.launchReturning();
            // The key's presence, not its value, shows that the sync has run.
            assertTrue(AppRun.until(() -> Common.Companion.getInstance().getSharedPreferences().contains("user_subscribed")));
            assertFalse(ProfileManager.Companion.getInstance().isSubscribed());
            String profile = AppRun.get("auth/profile", ProfileManager.Companion.getInstance().getUserId());
            // The profile is the failure message, so a failure shows the stored JSON.
            assertTrue(profile, profile.contains("\"subscriptionPrice\":\"0.0\"") && !profile.contains("purchaseReceiptId"));
        } finally {
            server.stop();
        }
    }
}
