/*
 * Serves a copy of the data in which the application requires carrier authentication. It then
 * shows that on Wi-Fi the server does not record the user as carrier-authenticated, and that
 * switching to mobile data leads the server to record it. The network type is set before launch,
 * so the app starts on Wi-Fi.
 */
package com.garmefen.play.data.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarrierAuthenticationTest {

    @Test
    public void onWifiNothingIsSentAndOnMobileDataTheCarrierAuthenticatesTheUser() throws Exception {
        // the shipped data, for an application that requires carrier authentication
        ApiServer server = AppRun.serve("payfone-data", (data, json) ->
                ((ObjectNode) data.get("application")).put("payfoneAuthRequired", true));
        try {
            StartApp.network(ConnectivityManager.TYPE_WIFI);
            StartApp.launchReturning();
            String userId = ProfileManager.Companion.getInstance().getUserId();
            // A fixed two-second wait, because the absence of a request cannot be polled for; the
            // check after it only shows nothing arrived within that time.
            AppRun.idle(2000);
            assertEquals(false, AppRun.stored(server, userId, "carrierAuthenticated"));

            // The app is already running here, so the authentication checked next has to follow
            // from the network change rather than from launch.
            StartApp.network(ConnectivityManager.TYPE_MOBILE);
            assertTrue(AppRun.until(() -> AppRun.stored(server, userId, "carrierAuthenticated").equals(true)));
        } finally {
            server.stop();
        }
    }
}
