package com.garmefen.play.media;

import android.app.Activity;
import com.garmefen.play.data.realm.model.Stream;
import com.garmefen.play.data.station.StationsManager;
import com.garmefen.play.launcher.StartApp;
import io.realm.Realm;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** What the playback tests share: the started app with its media service running, and running the looper until a state shows. */
public final class Playback {

    private Playback() {}

    /** Starts the app and creates the media service that Initializer starts, as Android would. */
    public static Activity start() throws InterruptedException {
        Activity activity = StartApp.launch();
        Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1);
        await(() -> PlayerManager.Companion.getInstance().getStreamActionsSubject().hasObservers());
        return activity;
    }

    /** The stream as the app stores it, fetched with its station through StationsManager. */
    public static Stream stream(String stationId, String streamId) throws InterruptedException {
        Realm realm = Realm.getDefaultInstance();
        StationsManager.Companion.getInstance().refreshStationOnUIThread(stationId, realm, () -> kotlin.Unit.INSTANCE);
        await(() -> realm.where(Stream.class).equalTo("id", streamId).findFirst() != null);
        return realm.where(Stream.class).equalTo("id", streamId).findFirst();
    }

    /** Runs the main looper while background work goes on, until the condition holds (at most 30 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
