/*
 * Drives the station call-in flow against the stub API. Selecting a station with a live server
 * shows the broadcast button once its stream plays, and tapping it opens a call dialog. That
 * dialog's single button first checks the caller's name, then starts the call, then hangs up.
 * While the call runs, station playback is off and the speaker sets the audio mode to
 * in-communication; hanging up brings normal mode back. Selecting a station without a live server
 * hides the button. RECORD_AUDIO is granted before any of this.
 */
package com.garmefen.play.media.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.media.Playback;
import com.garmefen.play.media.PlayerManager;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
// graphics as the launcher runs the app: under the default legacy mode the call dialog's Chronometer did not tick
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCallTest {

    @Test
    public void broadcastButtonCallsTheStationAndEndCallHangsUp() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = Playback.start();
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            PlayerManager player = PlayerManager.Companion.getInstance();
            View broadcast = activity.findViewById(R.id.zenoBroadcast);

            // After the stream is selected a dialog carrying ok_cardView appears; it is confirmed
            // before the test waits for the button to be visible and enabled and for playback to
            // run.
            player.onStreamSelected(Playback.stream("savanna-fm", "savanna-fm-live"));
            assertTrue(AppRun.until(() -> dialogWith(R.id.ok_cardView) != null));
            dialogWith(R.id.ok_cardView).findViewById(R.id.ok_cardView).performClick();
            assertTrue(AppRun.until(() -> broadcast.getVisibility() == View.VISIBLE && broadcast.isEnabled() && player.isPlaying()));

            broadcast.performClick();
            assertTrue(AppRun.until(() -> dialogWith(R.id.connected_layout) != null));
            Dialog call = dialogWith(R.id.connected_layout);
            TextView button = call.findViewById(R.id.button);

            button.performClick();
            // With both fields empty the first tap only sets the name error and the form stays
            // shown.
            assertEquals("Please enter your name", ((TextInputLayout) call.findViewById(R.id.name_input_layout)).getError());
            AppRun.idle(1000);
            assertTrue(call.findViewById(R.id.input_layout).isShown());

            ((EditText) call.findViewById(R.id.name)).setText("Amina");
            ((EditText) call.findViewById(R.id.subject)).setText("Traffic on Moi Avenue");
            button.performClick();
            // The chronometer shows once the call connects; its text must change within 1.5 s,
            // which is why the class runs under native graphics.
            TextView timer = call.findViewById(R.id.chronometer);
            assertTrue(AppRun.until(() -> timer.isShown()));
            String started = timer.getText().toString();
            AppRun.idle(1500);
            assertNotEquals(started, timer.getText().toString());
            List<String> texts = StartApp.visibleTexts(call.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Speaker off") && texts.contains("End call"));
            // Station playback must have stopped while the call is connected.
            assertFalse(player.isPlaying());
            // the speaker routes the call's audio as a voice call's; ending the call sets the normal mode back
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            call.findViewById(R.id.speaker).performClick();
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

            // A third tap on the same button hangs up: the dialog closes and the audio mode is
            // back to normal.
            button.performClick();
            assertTrue(AppRun.until(() -> !call.isShowing()));
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

            // a station without a live server: no call button
            player.onStreamSelected(Playback.stream("harbour-jazz", "harbour-jazz-live"));
            assertTrue(AppRun.until(() -> broadcast.getVisibility() == View.GONE));
        } finally {
            server.stop();
        }
    }

    /** The latest dialog, if it shows the view id. */
    private static Dialog dialogWith(int id) {
        // Only the most recent dialog is checked, so an older dialog still open underneath is
        // never returned; returning null for no dialog lets this serve directly as a polling
        // condition.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }
}
