package com.garmefen.play.ui.station.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.bus.OpenStationEvent;
import com.garmefen.play.data.bus.UIEventBus;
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

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void aCommentNeedsSignInAndIsThenPostedToTheStationsChat() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 8765);
        try {
            Activity activity = StartApp.launch();
            ProfileManager.Companion.getInstance().setEulaAgreed(true);
            UIEventBus.Companion.getInstance().post(new OpenStationEvent("harbour-jazz", false));
            assertTrue(AppRun.until(() -> activity.findViewById(R.id.new_comment) != null));
            ((EditText) activity.findViewById(R.id.new_comment)).setText("Great set tonight");
            activity.findViewById(R.id.send_comment).performClick();
            Intent[] signIn = {null};
            assertTrue(AppRun.until(() -> {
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
            assertEquals(Set.of("harbour-jazz-chat"), AppRun.stored(server, userId, "chatTopics"));
        } finally {
            server.stop();
        }
    }
}
