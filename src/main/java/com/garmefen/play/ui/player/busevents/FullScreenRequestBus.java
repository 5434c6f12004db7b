/*
 * Holds one shared Boolean EventBus, created when the class loads and returned by getInstance,
 * plus a nested enum naming two full-screen modes.
 */
package com.garmefen.play.ui.player.busevents;

import com.garmefen.play.data.bus.EventBus;

public class FullScreenRequestBus extends EventBus<Boolean> {

    public enum FullScreenType {
        COMPLETE, WITH_NAV_AND_STATUS_BAR
    }

    private static FullScreenRequestBus instance = new FullScreenRequestBus();

    public static FullScreenRequestBus getInstance() {
        return instance;
    }
}
