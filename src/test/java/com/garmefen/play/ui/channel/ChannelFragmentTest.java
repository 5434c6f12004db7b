package com.garmefen.play.ui.channel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.garmefen.play.data.bus.OpenChannelEvent;
import com.garmefen.play.data.bus.UIEventBus;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    @Test
    public void openedShowListsItsEpisodes() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            UIEventBus.Companion.getInstance().post(new OpenChannelEvent("jazz-notes"));
            View root = activity.getWindow().getDecorView();
            // the show's station and its episodes
            List<String> page = List.of("Harbour Jazz", "Jazz Notes 1: Brass", "Jazz Notes 2: Keys");
            for (int i = 0; i < 200 && !StartApp.visibleTexts(root).containsAll(page); i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            assertTrue(StartApp.visibleTexts(root).containsAll(page));
        } finally {
            server.stop();
        }
    }
}
