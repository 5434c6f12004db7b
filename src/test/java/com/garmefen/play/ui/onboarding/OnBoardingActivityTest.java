/*
 * Checks that a returning user who taps Next through the onboarding pages ends the activity and
 * sets onBoardingShown in default preferences. The launch may start several activities, so intents
 * are taken from the main activity's queue until the onboarding one turns up, and that intent is
 * then built into a real activity.
 */
package com.garmefen.play.ui.onboarding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.garmefen.play.R;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    @Test
    public void goingThroughAllPagesMarksOnboardingShown() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity main = StartApp.launchReturning();
            Intent started = shadowOf(main).getNextStartedActivity();
            // Intents that start other activities are skipped until the onboarding intent is
            // found.
            while (!started.getComponent().getClassName().equals(OnBoardingActivity.class.getName())) {
                started = shadowOf(main).getNextStartedActivity();
            }
            // Building from the captured intent gives the activity the same extras the launch
            // passed it.
            OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, started).setup().get();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
            // The flag must be false before the walk so the later true value comes from completing
            // the pages.
            assertFalse(prefs.getBoolean("onBoardingShown", false));

            // At most five taps are made; the loop stops early once the activity is finishing, so
            // the count only needs to cover the number of pages.
            for (int page = 0; page < 5 && !onBoarding.isFinishing(); page++) {
                onBoarding.findViewById(R.id.btn_next).performClick();
                ShadowLooper.idleMainLooper();
            }
            assertTrue(onBoarding.isFinishing());
            // Finishing alone is not enough; the flag must also be saved so later launches skip
            // onboarding.
            assertTrue(prefs.getBoolean("onBoardingShown", false));
        } finally {
            server.stop();
        }
    }
}
