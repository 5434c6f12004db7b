// Stands in for the Dailymotion player SDK's PlayerEvent (com.dailymotion.android.player.sdk.events).
package com.dailymotion.android.player.sdk.events;

public class PlayerEvent {
    private final String name;

    public PlayerEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
