package com.garmefen.play;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import com.garmefen.play.launcher.StartApp;
import com.garmefen.play.server.ApiServer;

/** Runs the started app's main looper while its background work finishes; finds its views; asks the API stand-in what it stored. */
public final class AppRun {

    private AppRun() {
    }

    /** Runs the main looper until the condition holds (at most 20 s); tells whether it held. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        // The 20 s limit is wall time, not looper time.
        long end = System.currentTimeMillis() + 20_000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each step runs the main looper so posted work can happen before the condition is
            // checked again.
            StartApp.step();
        }
        return true;
    }

    /** The innermost view in view's tree (view included) that matches, searched first child first; null if none. */
    public static View find(View view, Predicate<View> match) {
        // Children are searched before the view itself, so the deepest match wins over its
        // ancestors.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return match.test(view) ? view : null;
    }

    /** Taps the innermost clickable view in view's tree that shows text, once it shows. */
    public static void tap(View view, String text) throws Exception {
        Predicate<View> shows = found -> found.isClickable() && StartApp.visibleTexts(found).contains(text);
        if (!until(() -> find(view, shows) != null)) {
            throw new AssertionError("nothing shows " + text);
        }
        // Searched again because until keeps no result; the looper does not step in between.
        find(view, shows).performClick();
    }

    /** Taps the activity's view with id, once it shows. */
    public static void tap(Activity activity, int id) throws Exception {
        if (!until(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown())) {
            throw new AssertionError("nothing shows " + activity.getResources().getResourceEntryName(id));
        }
        activity.findViewById(id).performClick();
    }

    /** Runs the main looper for about ms milliseconds. */
    public static void idle(long ms) throws Exception {
        // One step per 50 ms asked for, rounded up: 120 gives three steps and 0 gives none.
        for (long i = 0; i < ms; i += 50) {
            StartApp.step();
        }
    }

    /** Starts the API stand-in on target/name.json: the shipped data as change edits it. */
    public static ApiServer serve(String name, Change change) throws Exception {
        ObjectMapper json = new ObjectMapper();
        ObjectNode data = (ObjectNode) json.readTree(new File("stubs/server/data.json"));
        change.apply(data, json);
        File file = new File("target/" + name + ".json");
        // Each name gets its own file, so tests with different names do not overwrite each other's
        // data.
        json.writeValue(file, data);
        // Serves on the same port that get asks.
        return ApiServer.start(file.toPath(), 8765);
    }

    /** An edit of the data that a test's stand-in serves. */
    public interface Change {
        void apply(ObjectNode data, ObjectMapper json) throws Exception;
    }

    /** The API stand-in's answer to a GET of path for the user the app registered as. */
    public static String get(String path, String userId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8765/" + path).openConnection();
        connection.setRequestProperty("Accept-User", userId);
        // getInputStream throws IOException on an error status, so a failed GET fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the API stand-in keeps in its field name (for a user id: in that user's field name). */
    public static Object stored(ApiServer server, String userId, String name) throws Exception {
        // A null userId reads a field of the server itself; an unknown user id leaves no owner and
        // the lookup throws.
        Object owner = userId == null ? server : ((Map<?, ?>) field(server, "users")).get(userId);
        return field(owner, name);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared in the owner's own class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
