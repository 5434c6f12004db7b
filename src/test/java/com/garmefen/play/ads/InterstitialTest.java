package com.garmefen.play.ads;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.ads.interstitial.AerServInterstitialAdsProvider;
import com.garmefen.play.media.Playback;
import com.garmefen.play.media.PlayerManager;
import com.garmefen.play.server.ApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Test
    public void playbackStartAsksForAnInterstitialAndGoesOnWithoutAFill() throws Exception {
        // the app's interstitial, from AerServ, may show from the install on
        ApiServer server = AppRun.serve("ads-data", (data, json) ->
                ((ObjectNode) data.get("ads").get("appAds").get(0)).put("vendor", "AERSERV").put("freeTime", 0));
        try {
            Activity activity = Playback.start();
            assertTrue(AdsManager.Companion.getInstance().getSuccessfullyFetchedAdConfig());
            Playback.tapTitled(activity, "Jazz Notes");
            Playback.tapRow(activity, "Jazz Notes 1: Brass");

            String provider = AerServInterstitialAdsProvider.class.getName();
            assertTrue(AppRun.until(() -> ShadowLog.getLogsForTag(provider).stream()
                    .anyMatch(log -> log.msg.startsWith("Interstitial AerServ failed to load"))));
            assertTrue(AppRun.until(PlayerManager.Companion.getInstance()::isPlaying));
        } finally {
            server.stop();
        }
    }
}
