package com.garmefen.play.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserConsentDialogTest {

    @Test
    public void acceptingConsentInAGdprCountryIsStoredOnTheServer() throws Exception {
        ObjectMapper json = new ObjectMapper();
        ApiServer server = AppRun.serve("gdpr-data", (data, unused) ->
                ((ObjectNode) data.get("application")).put("gdprCountry", true));
        try {
            FragmentActivity main = (FragmentActivity) StartApp.launchReturning();
            UserConsentDialog dialog = (UserConsentDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
            dialog.getView().findViewById(R.id.accept_button).performClick();

            String userId = PreferenceManager.getDefaultSharedPreferences(main).getString("user_id", null);
            JsonNode application = null;
            for (int i = 0; i < 100 && (application == null || !application.has("gdprUserConsent")); i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                HttpURLConnection get = (HttpURLConnection) new URL("http://localhost:8765/applications/garmefenplay").openConnection();
                get.setRequestProperty("Accept-User", userId);
                application = json.readTree(get.getInputStream());
            }
            assertTrue(application.get("gdprUserConsent").asBoolean());
            assertEquals(View.VISIBLE, main.findViewById(R.id.bottomNavigation).getVisibility());
        } finally {
            server.stop();
        }
    }
}
