/*
 * Runs one end-to-end chat flow against a local ApiServer loaded from stubs/server/data.json on
 * port 8765. It opens the Harbour Jazz station, types a comment, taps send and waits for
 * AuthActivity to be started. After Continue there, it expects the comment on the
 * harbour-jazz-chat topic and only that topic in the user's stored chatTopics. It then taps a
 * listed comment, picks the first report reason and waits for a spam report from that user, with
 * the server stopped in finally.
 */
package com.garmefen.play.ui.station.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.profile.ProfileManager;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;
import com.garmefen.play.ui.auth.keycloak.AuthActivity;
import java.nio.file.Paths;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void aCommentNeedsSignInIsThenPostedToTheStationsChatAndCanBeReported() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launchReturning();
            ProfileManager.Companion.getInstance().setEulaAgreed(true);
            AppRun.tap(activity.findViewById(R.id.recommendedStations), "Harbour Jazz");
            assertTrue(AppRun.until(() -> activity.findViewById(R.id.new_comment) != null));
            ((EditText) activity.findViewById(R.id.new_comment)).setText("Great set tonight");
            activity.findViewById(R.id.send_comment).performClick();
            // A one-element array lets the lambda below keep the intent, since a lambda can
            // capture only effectively final locals.
            Intent[] signIn = {null};
            assertTrue(AppRun.until(() -> {
                // Each call removes the next started intent from Robolectric's queue, so other
                // intents are dropped on later polls until AuthActivity shows up.
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null && started.getComponent() != null && AuthActivity.class.getName().equals(started.getComponent().getClassName())) {
                    signIn[0] = started;
                }
                return signIn[0] != null;
            }));

            // Continue on the sign-in screen gets the user's token; the comment left in the box is then sent with it.
            Robolectric.buildActivity(AuthActivity.class, signIn[0]).setup().get().findViewById(R.id.button).performClick();
            String userId = ProfileManager.Companion.getInstance().getUserId();
            assertTrue(AppRun.until(() -> AppRun.get("chat/topic/harbour-jazz-chat/comments", userId).contains("\"comment\":\"Great set tonight\"")));
            // The check uses set equality, so exactly this one topic must be stored.
            assertEquals(Set.of("harbour-jazz-chat"), AppRun.stored(server, userId, "chatTopics"));

            // a tap on the comment offers the report reasons; the chosen one reaches the API
            View page = activity.findViewById(R.id.new_comment);
            // findViewById searches only a view and its descendants, so the loop climbs from the
            // comment box to the first ancestor that holds the list.
            while (page.findViewById(R.id.recyclerView) == null) {
                page = (View) page.getParent();
            }
            RecyclerView comments = page.findViewById(R.id.recyclerView);
            assertTrue(AppRun.until(() -> comments.getAdapter().getItemCount() > 0));
            AppRun.idle(1000);
            // the list as Android lays it out on a phone screen
            comments.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            comments.layout(0, 0, 1080, 1200);
            // The children are only the rows laid out in the 1200px height, so this is the last of
            // those rows, not necessarily the last adapter item.
            comments.getChildAt(comments.getChildCount() - 1).performClick();
            AppRun.idle(300);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // matches needs the whole string to fit, e.g.
            // [{"user":"u1","reason":"spam","comment":{"id":42,...}]; only the first report is
            // checked, and an id starting with 0 fails.
            assertTrue(AppRun.until(() -> AppRun.stored(server, null, "commentReports").toString()
                    .matches("\\[\\{\"user\":\"" + userId + "\",\"reason\":\"spam\",\"comment\":\\{\"id\":[1-9].*")));
        } finally {
            server.stop();
        }
    }
}
