/*
 * Checks that backing out of phone sign-in leaves the SMS start dialog open and saves no phone
 * number. The stub data gets an smsAuth block so that the dialog is present right after launch.
 * The test taps continue, builds the sign-in activity from the captured intent and hands its
 * result straight to the dialog. It then asks the stub server for the user's profile.
 */
package com.garmefen.play.ui.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.firebase.ui.auth.SignInActivity;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAuthSmsStartDialogTest {

    @Test
    public void cancelledPhoneSignInKeepsTheDialogAndSavesNoNumber() throws Exception {
        ObjectMapper json = new ObjectMapper();
        // The edit adds smsAuth with displayAfter 0 to the application node; the test then expects
        // the dialog under the tag "dialog" as soon as the app has launched.
        ApiServer server = AppRun.serve("sms-data", (data, unused) -> ((ObjectNode) data.get("application"))
                .putObject("smsAuth").put("skippableCount", 1).put("hardStop", true).put("displayAfter", 0));
        try {
            Activity main = StartApp.launchReturning();
            FirebaseAuthSmsStartDialog dialog = (FirebaseAuthSmsStartDialog) main.getFragmentManager().findFragmentByTag("dialog");
            dialog.getView().findViewById(R.id.continue_card).performClick();
            // Robolectric records the started activity instead of running it, so the intent and
            // request code are taken from here.
            ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
            SignInActivity signInActivity = Robolectric.buildActivity(SignInActivity.class, signIn.intent).create().get();
            // The sign-in activity has already finished on create; its recorded result code and
            // intent are what the dialog receives.
            assertTrue(signInActivity.isFinishing());
            // The result is delivered to the dialog directly, since the activity does not pass it
            // on here.
            dialog.onActivityResult(signIn.requestCode, shadowOf(signInActivity).getResultCode(), shadowOf(signInActivity).getResultIntent());
            // Runs posted main-thread work so the dialog's reaction is complete before it is
            // checked.
            ShadowLooper.idleMainLooper();

            assertTrue(dialog.getDialog().isShowing());
            assertFalse(main.isFinishing());
            HttpURLConnection profile = (HttpURLConnection) new URL("http://localhost:8765/auth/profile").openConnection();
            // The stub server picks the user by the Accept-User header, set to the user_id the app
            // saved.
            profile.setRequestProperty("Accept-User", PreferenceManager.getDefaultSharedPreferences(main).getString("user_id", null));
            // get returns null only when phoneNumber is absent; a JSON null would give a NullNode
            // and fail this check.
            assertNull(json.readTree(profile.getInputStream()).get("phoneNumber"));
        } finally {
            server.stop();
        }
    }
}
