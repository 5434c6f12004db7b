/*
 * Chooses Spanish in the Profile tab's language dialog and checks the app's reaction against the
 * stub server. ProfileRows opens the Profile tab and taps the language row, and the test clicks
 * the "Español" item in the resulting AlertDialog's list. It then waits for both a restart intent
 * and Spanish strings in StringsManager. Finally it checks that MainActivity is the restarted
 * activity and that "spa" was saved as the language preference.
 */
package com.garmefen.play.ui.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.strings.StringsManager;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.ui.MainActivity;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageDialogTest {

    @Test
    public void choosingSpanishLoadsItsStringsAndRestarts() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity main = ProfileRows.open();
            ProfileRows.tap(main, R.string.an_language);
            // The dialog shown by the language row is the latest dialog Robolectric tracked, and
            // its list holds one item per language.
            ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int i = 0; i < languages.getCount(); i++) {
                if (languages.getItemAtPosition(i).toString().equals("Espa\u00f1ol")) {
                    // The position is passed as the item id as well; getChildAt(i) assumes every
                    // item is laid out as a child of the list.
                    languages.performItemClick(languages.getChildAt(i), i, i);
                }
            }
            // A one-element array lets the lambda below store a value, since a lambda cannot
            // assign to a local variable.
            Intent[] started = {null};
            // getNextStartedActivity removes the intent it returns, so the first non-null intent
            // is kept and not fetched again on later checks, while the loaded Spanish strings may
            // still arrive later.
            assertTrue(AppRun.until(() -> (started[0] = started[0] != null ? started[0] : shadowOf(main).getNextStartedActivity()) != null
                    && StringsManager.getInstance().getString(R.string.an_play).equals("Reproducir")));
            Intent restart = started[0];
            // The restart is expected to start MainActivity again so screens are rebuilt with the
            // new strings.
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            // The preference holds the three-letter code "spa", not the item label clicked.
            assertEquals("spa", PreferenceManager.getDefaultSharedPreferences(main).getString("language", null));
            assertEquals("Reproducir", StringsManager.getInstance().getString(R.string.an_play));
        } finally {
            server.stop();
        }
    }
}
