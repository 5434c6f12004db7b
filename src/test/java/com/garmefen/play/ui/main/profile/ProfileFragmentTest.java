package com.garmefen.play.ui.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.profile.ProfileManager;
import com.garmefen.play.data.strings.StringsManager;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void linkRowsOpenTheirPages() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity main = StartApp.launchReturning();
            ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.menu_profile);
            ShadowLooper.idleMainLooper();
            while (shadowOf(main).getNextStartedActivity() != null) {
            }
            RecyclerView rows = main.findViewById(R.id.profileList);
            StringsManager strings = StringsManager.getInstance();
            List<String> links = Arrays.asList(strings.getString(R.string.an_about), strings.getString(R.string.an_privacy_policy),
                    strings.getString(R.string.an_terms_and_conditions), strings.getString(R.string.an_rate_app));
            List<String> opened = new ArrayList<>();
            for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
                rows.scrollToPosition(position);
                ShadowLooper.idleMainLooper();
                View row = rows.getLayoutManager().findViewByPosition(position);
                TextView name = row.findViewById(R.id.settingName);
                if (name != null && links.contains(name.getText().toString())) {
                    row.performClick();
                    ShadowLooper.idleMainLooper();
                    Intent intent = shadowOf(main).getNextStartedActivity();
                    assertEquals(Intent.ACTION_VIEW, intent.getAction());
                    opened.add(intent.getDataString());
                }
            }
            assertEquals(Arrays.asList("http://localhost:8765/about", "http://localhost:8765/privacy",
                    "http://localhost:8765/terms?appId=garmefenplay", "market://details?id=" + main.getPackageName()), opened);
        } finally {
            server.stop();
        }
    }

    @Test
    public void theAddStationRowSendsTheStationToTheApi() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity main = StartApp.launchReturning();
            ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.menu_profile);
            ShadowLooper.idleMainLooper();
            RecyclerView rows = main.findViewById(R.id.profileList);
            for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
                rows.scrollToPosition(position);
                ShadowLooper.idleMainLooper();
                View row = rows.getLayoutManager().findViewByPosition(position);
                TextView name = row.findViewById(R.id.settingName);
                if (name != null && name.getText().toString().equals(StringsManager.getInstance().getString(R.string.an_add_station))) {
                    row.performClick();
                }
            }
            assertTrue(AppRun.until(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("AddStationDialog") != null));
            View form = ((DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("AddStationDialog")).requireView();
            ((EditText) form.findViewById(R.id.stationName)).setText("Lakeside Radio");
            ((EditText) form.findViewById(R.id.streamUrl)).setText("http://localhost:8765/media/lakeside.mp3");
            ((EditText) form.findViewById(R.id.email)).setText("owner@lakeside.example");
            form.findViewById(R.id.send_button).performClick();

            String userId = ProfileManager.Companion.getInstance().getUserId();
            assertTrue(AppRun.until(() -> AppRun.get("stations/list", userId).contains("\"name\":\"Lakeside Radio\"")));
        } finally {
            server.stop();
        }
    }
}
