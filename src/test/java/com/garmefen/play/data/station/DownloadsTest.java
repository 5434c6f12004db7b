/*
 * Walks the download flow on an episode list. The first download goes through the network warning
 * dialog, its file appears under the app's recordings folder, and the row's menu removes it again.
 * The second download starts without a dialog. Posting the open-downloads event then shows the
 * library, which must list only the remaining episode. Clearing the library with confirmation
 * deletes the file and empties DownloadManager's downloaded list. rowView climbs from a title view
 * to the row that holds a given button.
 */
package com.garmefen.play.data.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.bus.OpenAllDownloadedAndPendingStreamsEvent;
import com.garmefen.play.data.bus.UIEventBus;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.media.Playback;
import com.garmefen.play.server.ApiServer;
import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Test
    public void episodeRowsDownloadAndRemoveAndTheLibraryListsTheDownloadsAndClearsThem() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            FragmentActivity activity = (FragmentActivity) StartApp.launchReturning();
            // The files sit under recordings, then the station and show folders, named by episode
            // id; the assertions below watch these paths rather than the UI.
            File recordings = new File(activity.getFilesDir(), "recordings/harbour-jazz/jazz-notes");
            File first = new File(recordings, "jazz-notes-1");
            File second = new File(recordings, "jazz-notes-2");
            Playback.tapTitled(activity, "Jazz Notes");

            // job 27: on mobile data the first download asks first; "Download" starts it
            rowView(activity, "Jazz Notes 1: Brass", R.id.download_btn).performClick();
            // Lets pending UI work run, so the warning dialog fragment is attached before it is
            // looked up by its tag.
            StartApp.step();
            DialogFragment warning = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("network_dialog");
            warning.getDialog().findViewById(R.id.download).performClick();
            assertTrue(AppRun.until(first::isFile));
            rowView(activity, "Jazz Notes 1: Brass", R.id.menu).performClick();
            // The row menu opens as a popup window, so its list is searched for in the latest
            // popup's content rather than in the activity's views.
            ListView items = (ListView) AppRun.find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), ListView.class::isInstance);
            // Clicks the item whose text is Remove download, passing its index as the position.
            for (int i = 0; i < items.getCount(); i++) {
                if (items.getItemAtPosition(i).toString().equals("Remove download")) {
                    items.performItemClick(null, i, 0);
                }
            }
            assertTrue(AppRun.until(() -> !first.exists()));

            // job 28: the second download needs no answer; the library lists it, counting files only
            rowView(activity, "Jazz Notes 2: Keys", R.id.download_btn).performClick();
            assertTrue(AppRun.until(second::isFile));
            UIEventBus.Companion.getInstance().post(new OpenAllDownloadedAndPendingStreamsEvent());
            // Returns an empty list until the library screen exists, so polling does not fail on a
            // null view.
            Callable<List<String>> listed = () -> activity.findViewById(R.id.streamsList) == null ? List.of()
                    : StartApp.visibleTexts(activity.findViewById(R.id.streamsList));
            assertTrue(AppRun.until(() -> listed.call().contains("Jazz Notes 2: Keys")));
            // Checked only after the second title shows, so a removed download still listed by the
            // library would fail here.
            assertFalse(listed.call().contains("Jazz Notes 1: Brass"));
            // The downloaded list holds episode ids, which match the file names under the
            // recordings folder.
            assertEquals(List.of("jazz-notes-2"), DownloadManager.Companion.getInstance().getDownloadedStreams().getValue());

            activity.findViewById(R.id.action_clear).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits for the empty-library message; after it, both the file and the downloaded list
            // must be gone.
            assertTrue(AppRun.until(() -> activity.findViewById(R.id.noDownloadsMsg).isShown()));
            assertFalse(second.exists());
            assertEquals(List.of(), DownloadManager.Companion.getInstance().getDownloadedStreams().getValue());
        } finally {
            server.stop();
        }
    }

    /** The view with id in the list row whose title shows title. */
    private static View rowView(Activity activity, String title, int id) throws Exception {
        // Walks up through parents from the view showing the title until one contains a view with
        // the id; that ancestor is treated as the row.
        View row = Playback.title(activity, title);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }
}
