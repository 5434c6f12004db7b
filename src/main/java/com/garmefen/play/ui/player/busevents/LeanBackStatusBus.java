/*
 * Holds one shared Boolean EventBus, created when the class loads and returned by getInstance.
 */
package com.garmefen.play.ui.player.busevents;

import com.garmefen.play.data.bus.EventBus;

public class LeanBackStatusBus extends EventBus<Boolean> {

    private static LeanBackStatusBus instance = new LeanBackStatusBus();

    public static LeanBackStatusBus getInstance() {
        return instance;
    }
}
