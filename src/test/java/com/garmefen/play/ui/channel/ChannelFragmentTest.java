/*
 * Checks that tapping the Jazz Notes show among Home's recommended channels opens its page,
 * showing the show's station name and both of its episodes. Order and any extra texts do not
 * matter.
 */
package com.garmefen.play.ui.channel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    @Test
    public void openedShowListsItsEpisodes() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            View root = activity.getWindow().getDecorView();
            AppRun.tap(activity.findViewById(R.id.recommendedChannels), "Jazz Notes");
            // the show's station and its episodes
            List<String> page = List.of("Harbour Jazz", "Jazz Notes 1: Brass", "Jazz Notes 2: Keys");
            // containsAll requires all three texts to be visible at the same poll, not over
            // successive ones.
            assertTrue(AppRun.until(() -> StartApp.visibleTexts(root).containsAll(page)));
        } finally {
            server.stop();
        }
    }
}
