/*
 * Checks when AppRater asks for a rating and what the positive answer does. The test seeds the
 * "RateThisApp" preferences with an install date eight days back and three launches. It then calls
 * init and showRateDialogIfNeeded twice, expecting no prompt after the first call and a prompt
 * after the second. After the positive button opens the store, one more init-and-check pair must
 * not prompt again.
 */
package com.garmefen.play.ui.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Test
    public void promptShowsFromTheFifthLaunchAfterAWeekAndRatingOpensTheStore() {
        // A plain AppCompatActivity hosts the dialog, so no app screen or server is needed.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The install date is set eight days back, past the one-week mark the test name refers to,
        // and the launch count is seeded at 3.
        activity.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("apprater_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8))
                .putInt("apprater_launch_times", 3).commit();

        // The first init-and-check pair is expected not to prompt with the seeded count.
        AppRater.INSTANCE.init(activity);
        assertFalse(AppRater.INSTANCE.showRateDialogIfNeeded(activity));
        // A second init is the next launch, and this time the prompt is expected.
        AppRater.INSTANCE.init(activity);
        assertTrue(AppRater.INSTANCE.showRateDialogIfNeeded(activity));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted before the started intent
        // is read.
        ShadowLooper.idleMainLooper();
        // The positive answer is expected to open the store page for this app's package.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Once the user has rated, a further launch must not prompt again even though both
        // conditions are still met.
        AppRater.INSTANCE.init(activity);
        assertFalse(AppRater.INSTANCE.showRateDialogIfNeeded(activity));
    }
}
