/*
 * Checks the profile's colour switch. It flips the theme from whatever it was, saves the opposite
 * name under key_theme in the default shared preferences, updates UIResources and posts a
 * ChangeTheme event on the UI event bus. The bus is subscribed before the click so the event
 * cannot be missed.
 */
package com.garmefen.play.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.bus.ChangeTheme;
import com.garmefen.play.data.bus.UIEvent;
import com.garmefen.play.data.bus.UIEventBus;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIResourcesTest {

    @Test
    public void profileColourSwitchChangesAndSavesTheTheme() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity main = StartApp.launchReturning();
            ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.menu_profile);
            // A short idle lets the profile screen lay out before its switch is looked up.
            AppRun.idle(50);
            boolean wasDark = UIResources.Companion.instanceOf().isThemeDark();
            List<UIEvent> events = new ArrayList<>();
            UIEventBus.Companion.instanceOf().observe().subscribe(events::add);

            main.findViewById(R.id.profileList).findViewById(R.id.switchColor).performClick();
            // The expected value depends on the starting theme, so the test holds whichever theme
            // the app starts with.
            String saved = wasDark ? "LIGHT" : "DARK";
            assertTrue(AppRun.until(() -> saved.equals(PreferenceManager.getDefaultSharedPreferences(main).getString("key_theme", null))));
            assertEquals(!wasDark, UIResources.Companion.instanceOf().isThemeDark());
            // Any ChangeTheme among the collected events passes; other UI events on the bus are
            // ignored.
            assertTrue(events.stream().anyMatch(event -> event instanceof ChangeTheme));
        } finally {
            server.stop();
        }
    }
}
