package com.garmefen.play.ui.main.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garmefen.play.R;
import com.garmefen.play.data.strings.StringsManager;
import com.garmefen.play.launcher.StartApp;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.robolectric.shadows.ShadowLooper;

/** Profile's setting rows as its user reaches them: the started app on its Profile tab, the list scrolled to a row. */
public final class ProfileRows {

    private ProfileRows() {}

    /** Starts the app for a returning user and opens the Profile tab; pages the start opened are set aside. */
    public static Activity open() throws Exception {
        Activity main = StartApp.launchReturning();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.menu_profile);
        ShadowLooper.idleMainLooper();
        // The queue is drained fully so that callers reading started intents see only those from
        // their own taps.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** Scrolls the Profile list to the row named by the string setting and taps it. */
    static void tap(Activity main, int setting) {
        row(main, setting).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls the Profile list to the row named by the string setting; the row. */
    public static View row(Activity main, int setting) {
        // The row is matched by the text StringsManager gives, so it is found in whatever language
        // is loaded.
        String wanted = StringsManager.getInstance().getString(setting);
        RecyclerView rows = main.findViewById(R.id.profileList);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            // A RecyclerView only holds views for rows on screen, so each position is scrolled to
            // before findViewByPosition can return it.
            rows.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            View row = rows.getLayoutManager().findViewByPosition(position);
            TextView name = row.findViewById(R.id.settingName);
            // Rows without a settingName view are skipped.
            if (name != null && name.getText().toString().equals(wanted)) {
                return row;
            }
        }
        // The test fails with the text it was looking for when no row matches.
        throw new AssertionError("no Profile row " + wanted);
    }
}
