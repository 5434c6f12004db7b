/*
 * Gives one shared EventBus for UserPermission values, named instanceOf for Java.
 */
package com.garmefen.play.ui

import com.garmefen.play.data.bus.EventBus

class UserPermissionsBus : EventBus<UserPermission>() {
    companion object {
        val instance = UserPermissionsBus()
        @JvmName("instanceOf") fun getInstance() = instance
    }
}
