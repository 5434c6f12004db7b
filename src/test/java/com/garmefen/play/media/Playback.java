package com.garmefen.play.media;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garmefen.play.AppRun;
import com.garmefen.play.R;
import com.garmefen.play.data.realm.model.Stream;
import com.garmefen.play.data.station.StationsManager;
import com.garmefen.play.launcher.StartApp;
import io.realm.Realm;

/** What the playback tests share: the started app with its media service running. */
public final class Playback {

    /**
     * Only static helpers, never instantiated.
     */
    private Playback() {}

    /** Starts the app and waits for the media service that Initializer starts to listen to the player. */
    public static Activity start() throws Exception {
        Activity activity = StartApp.launchReturning();
        // Tests tap Play only once the media service observes stream actions, so the first action
        // is not sent before anything listens.
        AppRun.until(() -> PlayerManager.Companion.getInstance().getStreamActionsSubject().hasObservers());
        return activity;
    }

    /** Opens the station named on Home's recommended stations and taps its Play, once playback runs. */
    public static PlayerManager playStation(Activity activity, String name) throws Exception {
        PlayerManager player = PlayerManager.Companion.getInstance();
        AppRun.tap(activity.findViewById(R.id.recommendedStations), name);
        AppRun.tap(activity, R.id.playLive);
        // Returns once playback runs; callers still assert isPlaying themselves.
        AppRun.until(player::isPlaying);
        return player;
    }

    /** Taps the list row that shows text, once the screen shows it (the topmost such row). */
    public static void tapRow(Activity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        AppRun.until(() -> row(root, text) != null);
        // Looked up again because the wait keeps only a boolean, not the row it found.
        row(root, text).performClick();
    }

    /** Taps the card or list row whose title shows text, once the screen shows it. */
    public static void tapTitled(Activity activity, String text) throws Exception {
        View view = title(activity, text);
        // The title view itself usually has no click listener, so the tap goes to the nearest
        // ancestor that has one: the card or row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown title of a card or list row that shows text, once the screen shows it. */
    public static View title(Activity activity, String text) throws Exception {
        // A one-element array lets the lambda hand out the view it found, since captured locals
        // must be effectively final.
        View[] title = new View[1];
        AppRun.until(() -> (title[0] = AppRun.find(activity.getWindow().getDecorView(),
                view -> view.getId() == R.id.title && view.isShown() && text.contentEquals(((TextView) view).getText()))) != null);
        return title[0];
    }

    private static View row(View view, String text) {
        // Children are walked last to first, and each child's subtree before the child itself, so
        // the innermost matching row drawn on top wins.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = ((ViewGroup) view).getChildAt(i);
            View found = row(child, text);
            // Only direct children of a RecyclerView count as rows.
            if (found == null && view instanceof RecyclerView && StartApp.visibleTexts(child).contains(text)) {
                found = child;
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The stream as the app stores it, fetched with its station through StationsManager. */
    public static Stream stream(String stationId, String streamId) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // The completion callback is a no-op; the stream is awaited in Realm instead.
        StationsManager.Companion.getInstance().refreshStationOnUIThread(stationId, realm, () -> kotlin.Unit.INSTANCE);
        AppRun.until(() -> realm.where(Stream.class).equalTo("id", streamId).findFirst() != null);
        return realm.where(Stream.class).equalTo("id", streamId).findFirst();
    }
}
