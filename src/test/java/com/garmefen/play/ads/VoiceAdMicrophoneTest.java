/*
 * Checks the microphone dialog that loading a voice ad offers. The helpers serve ad data whose
 * first app ad is a voice-ad vendor with no free time, launch the app as a returning user, wait
 * for the dialog fragment and check its texts in screen order. The test taps Accept, then checks
 * that recording audio was the permission requested and that the dialog is no longer due.
 * VoiceAdMicrophoneDeclineTest shares the helpers.
 */
package com.garmefen.play.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VoiceAdMicrophoneTest {

    /** Serves ads/app with a voice-ad interstitial, shown from the install on. */
    static ApiServer serveAVoiceAd() throws Exception {
        // Only the first app ad is edited, and the data is written under a file name of its own.
        return AppRun.serve("voice-ads-data", (data, json) ->
                ((ObjectNode) data.get("ads").get("appAds").get(0)).put("vendor", "INSTREAMATIC").put("freeTime", 0));
    }

    /** Starts the app as a returning user and returns the microphone dialog that the voice ad's load offers. */
    static Fragment microphoneDialog() throws Exception {
        FragmentActivity activity = (FragmentActivity) StartApp.launchReturning();
        // The dialog appears only after the ad loads in the background, so this waits rather than
        // looking once.
        assertTrue(AppRun.until(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("RequestMicrophoneDialogFragment") != null));
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("RequestMicrophoneDialogFragment");
        // Both the order and the exact wording must match, so any change to the dialog's texts
        // fails this check.
        assertEquals(Arrays.asList("Some ads let you answer with your voice.", "For that the app needs the microphone.",
                "It listens only while such an ad plays.", "Accept", "Decline"), StartApp.visibleTexts(dialog.requireView()));
        return dialog;
    }

    @Test
    public void acceptAsksForTheMicrophoneAndIsNotOfferedAgain() throws Exception {
        ApiServer server = serveAVoiceAd();
        try {
            Fragment dialog = microphoneDialog();
            Activity activity = dialog.requireActivity();
            AppRun.tap(dialog.requireView(), "Accept");
            // The only permission requested was recording audio.
            assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                    Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // Once accepted, the dialog is no longer due.
            assertFalse(AdsManager.Companion.getInstance().shouldShowAudioPermissionDialog());
        } finally {
            server.stop();
        }
    }
}
