/*
 * Checks that declining the voice-ad microphone dialog requests no permission and leaves the
 * dialog due to be offered again. It reuses the server set-up and dialog lookup of
 * VoiceAdMicrophoneTest's helpers.
 */
package com.garmefen.play.ads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import com.garmefen.play.AppRun;
import com.garmefen.play.server.ApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Apart from VoiceAdMicrophoneTest: the dialog is offered once per run of the app, and each test class runs in its own. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAdMicrophoneDeclineTest {

    @Test
    public void declineAsksNothingAndSavesNothing() throws Exception {
        ApiServer server = VoiceAdMicrophoneTest.serveAVoiceAd();
        try {
            Fragment dialog = VoiceAdMicrophoneTest.microphoneDialog();
            Activity activity = dialog.requireActivity();
            // Waits until a clickable view showing Decline appears, then clicks it.
            AppRun.tap(dialog.requireView(), "Decline");
            // No runtime permission request reached the activity.
            assertNull(Shadows.shadowOf(activity).getLastRequestedPermission());
            // Stays true after declining, whereas accepting turns it false.
            assertTrue(AdsManager.Companion.getInstance().shouldShowAudioPermissionDialog());
        } finally {
            server.stop();
        }
    }
}
