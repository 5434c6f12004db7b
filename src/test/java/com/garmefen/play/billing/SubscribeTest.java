/*
 * Checks that trying to subscribe from a premium show's page without paying leaves the user
 * unsubscribed. The test opens a recommended show, taps its premium card, waits for the
 * subscription dialog and taps subscribe. It then checks the profile, checks that the dialog is
 * still open and checks that the server's profile holds no purchase receipt or token.
 */
package com.garmefen.play.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.profile.ProfileManager;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    @Test
    public void anUnpaidPurchaseFlowLeavesTheUserUnsubscribed() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            // a premium show's page offers the subscription
            AppRun.tap(activity.findViewById(R.id.recommendedChannels), "City Insider");
            AppRun.tap(activity, R.id.premium_cardView);
            // The dialog arrives through a fragment transaction, so the test waits for the tag.
            assertTrue(AppRun.until(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog") != null));
            // Extra looper time lets the dialog's view be built before its card is clicked.
            AppRun.idle(500);
            DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
            dialog.requireView().findViewById(R.id.subscribe_card).performClick();
            // Lets the purchase flow run and end before the checks.
            AppRun.idle(1000);

            assertFalse(ProfileManager.Companion.getInstance().isSubscribed());
            // The unpaid flow leaves the dialog open.
            assertNotNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog"));
            String profile = AppRun.get("auth/profile", ProfileManager.Companion.getInstance().getUserId());
            // The profile is the failure message, so a failure shows what the server stored.
            assertFalse(profile, profile.contains("purchaseReceiptId") || profile.contains("androidPurchaseToken"));
        } finally {
            server.stop();
        }
    }
}
