/*
 * One shared UIEventBus; both accessors return that same instance.
 */
package com.garmefen.play.data.bus

class UIEventBus : EventBus<UIEvent>() {
    companion object {
        val instance = UIEventBus()
        /**
         * Renamed on the JVM because the instance property's getter already claims getInstance().
         */
        @JvmName("instanceOf") fun getInstance() = instance
    }
}
