// Stands in for the Dailymotion player SDK's PlayerWebView: a plain view that reports player events and plays nothing.
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dailymotion.android.player.sdk.events.PlayerEvent;

public class PlayerWebView extends View {
    public interface EventListener {
        void onEventReceived(PlayerEvent event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener eventListener;
    private long positionMillis;
    private long playingSince = -1;

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getPosition() {
        return positionMillis + (playingSince < 0 ? 0 : SystemClock.elapsedRealtime() - playingSince);
    }

    /** Nothing is drawn, so there are no controls to show. */
    public void showControls(boolean visible) {
    }

    public void setFullscreenButton(boolean fullscreen) {
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /** Starts the video as the player does on load; an empty url leaves nothing to play. */
    public void load(String url) {
        positionMillis = 0;
        playingSince = -1;
        if (!url.isEmpty()) play();
    }

    public void play() {
        if (playingSince >= 0) return;
        playingSince = SystemClock.elapsedRealtime();
        send("playing");
    }

    public void pause() {
        if (playingSince < 0) return;
        positionMillis = getPosition();
        playingSince = -1;
        send("pause");
    }

    public void seek(long positionMillis) {
        this.positionMillis = positionMillis;
        if (playingSince >= 0) playingSince = SystemClock.elapsedRealtime();
    }

    private void send(String name) {
        handler.post(() -> { if (eventListener != null) eventListener.onEventReceived(new PlayerEvent(name)); });
    }
}
