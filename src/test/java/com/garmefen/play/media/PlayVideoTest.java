package com.garmefen.play.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.ui.player.VideoPlayersViewUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

    /**
     * An episode of the video show plays for 5 s, then Play on the Video tab switches to the
     * station's live video, which must stay ready for 30 s.
     */
    @Test
    public void stationVideoPagePlaysAVideoEpisodeAndTheLiveVideoWithoutStalling() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = Playback.start();
            PlayerManager player = PlayerManager.Companion.getInstance();
            activity.findViewById(R.id.menu_discover).performClick();
            AppRun.tap(activity.getWindow().getDecorView(), "Radio Sol");
            tapVideoTab(activity);

            Playback.tapRow(activity, "Sol Sesiones");
            Playback.tapRow(activity, "Sol Sesiones 1: Mariachi");
            // Waiting for at least a second played, not just isPlaying, makes sure the video
            // position has really moved.
            assertTrue(AppRun.until(() -> player.isPlaying() && played() >= 1));
            assertEquals("sol-sesiones-1", player.getCurrentStream().getId());
            playsFor(5);

            // Back returns to the station page, whose Video tab has to be opened again.
            activity.onBackPressed();
            tapVideoTab(activity);
            // the Play of the Video page, the page that lists the video show
            assertTrue(AppRun.until(() -> near(activity, "Sol Sesiones", R.id.playLive) != null));
            // The pager keeps its pages side by side, so a plain findViewById could return another
            // page's playLive; near() looks only inside the view that also shows the show's name.
            near(activity, "Sol Sesiones", R.id.playLive).performClick();
            // Both conditions are needed: the stream id changes before the player has buffered the
            // live video.
            assertTrue(AppRun.until(() -> player.getCurrentStream().getId().equals("radio-sol-tv") && exo().getPlaybackState() == Player.STATE_READY));
            AppRun.idle(2000);
            playsFor(30);
        } finally {
            server.stop();
        }
    }

    /** On the station page, taps its Video tab. */
    private static void tapVideoTab(Activity activity) throws Exception {
        assertTrue(AppRun.until(() -> activity.findViewById(R.id.secondButton) != null));
        activity.findViewById(R.id.secondButton).performClick();
        AppRun.idle(500);
    }

    /** For seconds of real time the video view's player stays ready, its position keeping pace with the clock. */
    private static void playsFor(int seconds) throws Exception {
        // Measured from the position at the start, so time played before this call does not count.
        double start = played();
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() < startTime + seconds * 1000L) {
            // Any buffering state during the window fails at once.
            assertEquals(Player.STATE_READY, exo().getPlaybackState());
            AppRun.idle(250);
        }
        // The position must advance with the wall clock within 1.5 s: after 30 s of real time,
        // 28.5 to 31.5 s played.
        assertEquals((System.currentTimeMillis() - startTime) / 1000.0, played() - start, 1.5);
    }

    private static Player exo() {
        return VideoPlayersViewUtils.Companion.getInstance().getExoPlayerView().getPlayer();
    }

    /** How far the video view's player is into its stream, in seconds (live: from the start of its first playlist). */
    private static double played() {
        Player exo = exo();
        // With no player or an empty timeline nothing has played yet, so waits on played() keep
        // waiting.
        if (exo == null || exo.getCurrentTimeline().isEmpty()) {
            return 0;
        }
        Timeline.Period period = exo.getCurrentTimeline().getPeriod(exo.getCurrentPeriodIndex(), new Timeline.Period());
        // The position is relative to the window; subtracting the period's offset gives time in
        // the period, e.g. 5000 ms into a window whose period starts at -60000 ms gives 65 s.
        return (exo.getCurrentPosition() - period.getPositionInWindowMs()) / 1000.0;
    }

    /** The view with the id inside the innermost view that shows text and holds one (a pager keeps its pages side by side). */
    private static View near(Activity activity, String text, int id) {
        View box = AppRun.find(activity.getWindow().getDecorView(),
                view -> StartApp.visibleTexts(view).contains(text) && view.findViewById(id) != null);
        // Returns null while no such view exists, so callers can poll it with AppRun.until.
        return box == null ? null : box.findViewById(id);
    }
}
