/*
 * Holds one shared Boolean EventBus, created when the class loads and returned by getInstance.
 */
package com.garmefen.play.ui.player.busevents;

import com.garmefen.play.data.bus.EventBus;

public class FullScreenStatusBus extends EventBus<Boolean> {

    /**
     * Same object that getInstance returns.
     */
    public static FullScreenStatusBus instance = new FullScreenStatusBus();

    public static FullScreenStatusBus getInstance() {
        return instance;
    }
}
