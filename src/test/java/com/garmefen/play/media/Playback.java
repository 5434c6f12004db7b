package com.garmefen.play.media;

import android.app.Activity;
import com.garmefen.play.AppRun;
import com.garmefen.play.data.realm.model.Stream;
import com.garmefen.play.data.station.StationsManager;
import com.garmefen.play.launcher.StartApp;
import io.realm.Realm;
import org.robolectric.Robolectric;

/** What the playback tests share: the started app with its media service running. */
public final class Playback {

    private Playback() {}

    /** Starts the app and creates the media service that Initializer starts, as Android would. */
    public static Activity start() throws Exception {
        Activity activity = StartApp.launchReturning();
        Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1);
        AppRun.until(() -> PlayerManager.Companion.getInstance().getStreamActionsSubject().hasObservers());
        return activity;
    }

    /** The stream as the app stores it, fetched with its station through StationsManager. */
    public static Stream stream(String stationId, String streamId) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        StationsManager.Companion.getInstance().refreshStationOnUIThread(stationId, realm, () -> kotlin.Unit.INSTANCE);
        AppRun.until(() -> realm.where(Stream.class).equalTo("id", streamId).findFirst() != null);
        return realm.where(Stream.class).equalTo("id", streamId).findFirst();
    }
}
