/*
 * Checks that in a GDPR country a returning user's consent tap reaches the server. The served data
 * marks the country as GDPR and the app launches. The test then finds the dialog tagged dialog on
 * the main activity and clicks its accept button. Finally it polls the server's application record
 * for the user's consent flag and checks that the bottom navigation is visible.
 */
package com.garmefen.play.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserConsentDialogTest {

    @Test
    public void acceptingConsentInAGdprCountryIsStoredOnTheServer() throws Exception {
        ApiServer server = AppRun.serve("gdpr-data", (data, unused) ->
                ((ObjectNode) data.get("application")).put("gdprCountry", true));
        try {
            FragmentActivity main = (FragmentActivity) StartApp.launchReturning();
            UserConsentDialog dialog = (UserConsentDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
            dialog.getView().findViewById(R.id.accept_button).performClick();

            // The id the app stored at registration, which the server uses to pick the answering
            // user.
            String userId = PreferenceManager.getDefaultSharedPreferences(main).getString("user_id", null);
            ObjectMapper json = new ObjectMapper();
            // Polls because the save runs in the background; a missing field reads as false, so
            // the wait goes on until the flag is stored.
            assertTrue(AppRun.until(() -> json.readTree(AppRun.get("applications/garmefenplay", userId)).path("gdprUserConsent").asBoolean()));
            assertEquals(View.VISIBLE, main.findViewById(R.id.bottomNavigation).getVisibility());
        } finally {
            server.stop();
        }
    }
}
