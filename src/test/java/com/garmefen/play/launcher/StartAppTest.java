/*
 * Launches the app against the local server and checks that the home screen's visible texts
 * include a carousel heading, a show and an episode from the data file. Each assertion uses the
 * full text list as its message, so a failure shows what was on screen.
 */
package com.garmefen.play.launcher;

import static org.junit.Assert.assertTrue;

import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void startShowsHomeFilledFromTheDataFile() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            List<String> texts = StartApp.visibleTexts(StartApp.launchReturning().getWindow().getDecorView());
            // the HOME carousels of the data file, with their shows and episodes
            assertTrue(texts.toString(), texts.contains("New episodes"));
            assertTrue(texts.toString(), texts.contains("Jazz Notes"));
            assertTrue(texts.toString(), texts.contains("Jazz Notes 2: Keys"));
        } finally {
            server.stop();
        }
    }
}
