/*
 * Starts an episode, then checks the notification the playing service posts and how the player
 * reacts to audio focus changes. From the posted notifications it takes the last one flagged as a
 * foreground-service notification and checks that its title is the episode title. It then calls
 * the listener from the last focus request with a transient loss, which must pause playback, and
 * then with a gain, which must resume it.
 */
package com.garmefen.play.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import com.garmefen.play.AppRun;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    @Test
    public void theForegroundNotificationNamesTheStreamAndAFocusLossPausesUntilTheGain() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = Playback.start();
            PlayerManager player = PlayerManager.Companion.getInstance();
            Playback.tapTitled(activity, "Jazz Notes");
            Playback.tapRow(activity, "Jazz Notes 1: Brass");
            assertTrue(AppRun.until(player::isPlaying));

            Notification notification = null;
            // Every posted notification is scanned and a later match replaces an earlier one; if
            // none carries the flag, notification stays null and the next line fails.
            for (Notification posted : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if ((posted.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0) {
                    notification = posted;
                }
            }
            assertEquals("Jazz Notes 1: Brass", notification.extras.getString(Notification.EXTRA_TITLE));

            // Android tells the focus holder: a call takes the focus for a while, then gives it back
            AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                    .getLastAudioFocusRequest().listener;
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            // Polled rather than checked at once, so a pause that lands after the callback returns
            // still passes.
            assertTrue(AppRun.until(() -> player.getCurrentState() == StreamEvent.State.PAUSED));
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            assertTrue(AppRun.until(player::isPlaying));
        } finally {
            server.stop();
        }
    }
}
