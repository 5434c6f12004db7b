package com.garmefen.play.data.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarrierAuthenticationTest {

    @Test
    public void onWifiNothingIsSentAndOnMobileDataTheCarrierAuthenticatesTheUser() throws Exception {
        // the shipped data, for an application that requires carrier authentication
        ObjectMapper json = new ObjectMapper();
        ObjectNode data = (ObjectNode) json.readTree(new File("stubs/server/data.json"));
        ((ObjectNode) data.get("application")).put("payfoneAuthRequired", true);
        File file = new File("target/payfone-data.json");
        json.writeValue(file, data);
        ApiServer server = ApiServer.start(file.toPath(), 8765);
        try {
            StartApp.network(ConnectivityManager.TYPE_WIFI);
            StartApp.launchReturning();
            String userId = ProfileManager.Companion.getInstance().getUserId();
            AppRun.idle(2000);
            assertEquals(false, AppRun.stored(server, userId, "carrierAuthenticated"));

            StartApp.network(ConnectivityManager.TYPE_MOBILE);
            assertTrue(AppRun.until(() -> AppRun.stored(server, userId, "carrierAuthenticated").equals(true)));
        } finally {
            server.stop();
        }
    }
}
