// Stand-in for the Instreamatic Adman voice-ad player: every preload ends in a FAILED event (no fill), so nothing plays.
package com.instreamatic.adman;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.event.EventDispatcher;

public class Adman {
    private final EventDispatcher dispatcher = new EventDispatcher();

    public Adman(Context context, AdmanRequest request) {
    }

    public void bindModule(Object module) {
    }

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    public void preload() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AdmanEvent.Listener listener : dispatcher.listeners(AdmanEvent.TYPE)) {
                listener.onAdmanEvent(new AdmanEvent(AdmanEvent.Type.FAILED));
            }
        });
    }

    public boolean isPlaying() {
        return false;
    }

    public void sendCanShow() {
    }

    public void play() {
    }
}
