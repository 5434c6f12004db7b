/*
 * Checks the interstitial flow when the served config's first app ad names the vendor the provider
 * handles and has no free time. Start-up preloads an ad and the load fails for lack of fill; a
 * minute of main-looper time brings another load, and playing a station still works without an ad.
 * Progress is read from the provider's log lines, which Robolectric's ShadowLog captures.
 */
package com.garmefen.play.ads;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.ads.interstitial.AerServInterstitialAdsProvider;
import com.garmefen.play.media.Playback;
import com.garmefen.play.media.PlayerManager;
import com.garmefen.play.server.ApiServer;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Test
    public void startUpPreloadsTheInterstitialAMinuteAfterNoFillAsksAgainAndPlaybackGoesOnWithoutOne() throws Exception {
        // the app's interstitial, from AerServ, may show from the install on
        ApiServer server = AppRun.serve("ads-data", (data, json) ->
                ((ObjectNode) data.get("ads").get("appAds").get(0)).put("vendor", "AERSERV").put("freeTime", 0));
        try {
            Activity activity = Playback.start();
            assertTrue(AdsManager.Companion.getInstance().getSuccessfullyFetchedAdConfig());
            // before anything plays, the start-up preload asks AerServ for an ad and gets no fill
            assertTrue(AppRun.until(() -> logged("Interstitial AerServ failed to load") > 0));
            // Counts the loads so far, so that a later larger count proves another load was made.
            long asked = logged("Loading interstitial");
            assertTrue(asked > 0);
            // Advances the main looper's clock by a minute, which runs the delayed retry.
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            assertTrue(logged("Loading interstitial") > asked);

            // Opening a show and one of its rows must still start playback, even though no ad
            // loaded.
            Playback.tapTitled(activity, "Jazz Notes");
            Playback.tapRow(activity, "Jazz Notes 1: Brass");
            assertTrue(AppRun.until(PlayerManager.Companion.getInstance()::isPlaying));
        } finally {
            server.stop();
        }
    }

    /**
     * Counts the captured messages under the provider's class-name tag that begin with start.
     */
    private static long logged(String start) {
        return ShadowLog.getLogsForTag(AerServInterstitialAdsProvider.class.getName()).stream()
                .filter(log -> log.msg.startsWith(start)).count();
    }
}
