package com.garmefen.play.ui.player;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.media.Playback;
import com.garmefen.play.media.PlayerManager;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.ui.tutorialzenobroadcast.ZenoBroadcastTutorialDialog;
import java.io.File;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTutorialTest {

    @Test
    public void theLiveCallTutorialClosesWithItsOkButton() throws Exception {
        // the data file with a live-call server for Savanna FM
        ObjectMapper json = new ObjectMapper();
        ObjectNode data = (ObjectNode) json.readTree(new File("stubs/server/data.json"));
        data.withArray("stations").forEach(station -> {
            if (station.path("id").asText().equals("savanna-fm")) {
                ((ObjectNode) station).put("zenoLiveServerUrl", "ws://localhost:8765/live").put("zenoLiveConferenceId", "savanna-call");
            }
        });
        Path dataFile = new File("target/data-live-call.json").toPath();
        json.writeValue(dataFile.toFile(), data);
        ApiServer server = ApiServer.start(dataFile, 8765);
        try {
            FragmentActivity activity = (FragmentActivity) Playback.start();
            PlayerManager.Companion.getInstance().onStreamSelected(Playback.stream("savanna-fm", "savanna-fm-live"));
            assertTrue(AppRun.until(() -> tutorial(activity) != null && tutorial(activity).getView() != null));
            tutorial(activity).requireView().findViewById(R.id.ok_cardView).performClick();
            AppRun.idle(500);

            assertNull(tutorial(activity));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tutorialZenoBroadcastShown", false));
        } finally {
            server.stop();
        }
    }

    private static Fragment tutorial(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(ZenoBroadcastTutorialDialog.Companion.getTAG());
    }
}
